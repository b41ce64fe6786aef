/*
 * Walks pre-roll or post-roll slots strictly in list order, one index at a time. getCurrentSlot
 * marks the slot at the index as the current one. The index moves on only when the base class
 * accepts onSlotEnded, so hasNext turns false after the last slot ends.
 */
package com.jalvilix.android.player.free_weel_ad;

import com.jalvilix.android.player.util.JalvilixDebuger;

import java.util.List;

import tv.freewheel.ad.interfaces.ISlot;

public class PrePostRollSlotsManager extends SlotsManager {
    private static final String TAG = "PrePostRollSlotsManager";

    private static final long serialVersionUID = 3187454802736585812L;
    private int m_current_slot_index;

    public PrePostRollSlotsManager(List<ISlot> slots, int tType) {
        super(slots, tType);
        reset();
        JalvilixDebuger.d(TAG,new StringBuffer("Type:").append(tType).append(" size:").append(slots.size()).toString());
    }

    @Override
    public void reset() {
        super.reset();
        m_current_slot_index = 0;
    }

    /**
     * False once every slot has ended, and from the start for an empty list.
     */
    public boolean hasNext() {
        boolean tmpb = false;
        if (m_current_slot_index < m_slots.size()) {
            tmpb = true;
        }
        return tmpb;
    }

    /**
     * Returns null, and marks nothing, once the list is used up.
     */
    public ISlot getCurrentSlot() {
        ISlot tmpSlot = null;
        if (hasNext()) {
            m_current_playing_slot = m_slots.get(m_current_slot_index);
            tmpSlot = m_current_playing_slot.m_slot;
        }
        return tmpSlot;
    }

    @Override
    public boolean onSlotEnded(String tname) {
        boolean ret_val = false;
        ret_val = super.onSlotEnded(tname);
        if (ret_val == true) {
            m_current_slot_index++;
        }
        return ret_val;
    }

}

/*
 * Orders mid-roll or overlay slots by time position and decides, as playback advances or the user
 * seeks, which slot should play next. Two cursors hold the state: m_next_available_index marks the
 * first slot not yet passed, and m_current_playing_index marks the slot picked by the latest
 * getOverlayAD or getMidRollAD call. getCurrentOne turns that pick into the current playing slot.
 * While that slot is set, both pickers return null. onSlotEnded drops the pick when the base class
 * accepts the end. reset returns both cursors and the last seen position to their start values.
 */
package com.jalvilix.android.player.free_weel_ad;

import android.util.Log;

import com.jalvilix.android.player.util.JalvilixDebuger;
import com.jalvilix.android.player.util.JalvilixUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import tv.freewheel.ad.interfaces.ISlot;

public class MidOverlayRollSlotsManager extends SlotsManager {
    private static final String TAG = "MidOverlayRollSlotsManager";
    /**
     * Values for m_current_play_type: SEEKING when a slot was picked while jumping forward past
     * it, UNSEEKING when normal playback reached it.
     */
    public final static int MID_ROLL_PLAY_INDEX_TYPE_SEEKING = 0;
    public final static int MID_ROLL_PLAY_INDEX_TYPE_UNSEEKING = 1;
    /**
     * During normal playback, a mid roll slot whose play count has reached this value is skipped.
     */
    private final static int MAX_MID_ROLL_PLAY_TIMES = 1;
    private static final long serialVersionUID = 8018926670959167995L;
    public int m_current_playing_index;
    public int m_current_play_type;
    // the field for mid roll
    private double m_last_play_position;
    public int m_next_available_index;

    public MidOverlayRollSlotsManager(List<ISlot> slotsArray, int tType) {
        super(slotsArray, tType);
        reset();
    }

    @Override
    protected void sortSlot(ArrayList<SlotObject> tSlots) {
        Collections.sort(tSlots, new MyComparetor());
    }

    @Override
    public void reset() {
        super.reset();
        m_last_play_position = 0.0;
        m_current_playing_index = -1;
        m_next_available_index = 0;
        m_current_play_type = MID_ROLL_PLAY_INDEX_TYPE_UNSEEKING;
    }

    /**
     * Positions are cut to whole seconds, in list order, so 90.7 becomes 90; returns null, not an
     * empty array, when there are no slots.
     */
    public int[] getTimeLineNumbers() {
        int[] tmpns = null;
        if (m_slots != null && m_slots.size() != 0) {
            tmpns = new int[m_slots.size()];
            int i = 0;
            for (SlotObject tmpSO : m_slots) {
                tmpns[i] = tmpSO.m_position.intValue();
                i++;
            }
        }
        return tmpns;
    }


    /**
     * Callback when the slot start playing
     */
    public void onSlotStart(SlotObject tmpso) {
        m_current_playing_slot = tmpso;
    }

    /**
     * Overlays never check play counts; each one is offered once per pass of the cursor.
     */
    public SlotObject getOverlayAD(double currentVideoPosition, boolean seek_flag) {

        SlotObject tmpSO = null;
        if (m_current_playing_slot != null) {
            return tmpSO;
        }


        // Cleared first, so a call that picks nothing leaves no old pick for getCurrentOne.
        m_current_playing_index = -1;

        int total = m_slots.size();
        // A seek in either direction moves the cursor to the first slot after the new position and
        // returns null, so overlays that were jumped over are not shown. With slots at 30, 60 and
        // 90 and a seek to 70, the cursor becomes 2.
        if (seek_flag == true) {
            JalvilixDebuger.d(TAG, "the seeking happen, last check point:" + m_last_play_position + " the current check point:" + currentVideoPosition);
            debugPrintOverlaySlot();
            m_next_available_index = 0;
            while (m_next_available_index < total) {
                tmpSO = m_slots.get(m_next_available_index);
                if (tmpSO.m_position > currentVideoPosition) {
                    break;
                }
                m_next_available_index++;
            }
            Log.e(TAG, "Seeking, do nothing for Overlay, move the next_ad_index to:" + m_next_available_index);
            tmpSO = null;
        } else {
            // only the next available slot is checked
            if (m_next_available_index < total && m_slots.get(m_next_available_index).m_position < currentVideoPosition) {
                // Cursor on the slot at 30 and position 31: that slot is returned and the cursor
                // moves to 1, so it is not offered again.
                m_current_play_type = MID_ROLL_PLAY_INDEX_TYPE_UNSEEKING;
                m_current_playing_index = m_next_available_index;
                m_next_available_index++;
                tmpSO = m_slots.get(m_current_playing_index);
            }
        }

        if (m_current_playing_index != -1) {
            SlotObject tmpslot = m_slots.get(m_current_playing_index);
            Log.e(TAG, "Get a Overlay:" + tmpslot.m_name + " the type: currentVideoPosition:" + currentVideoPosition + " for the position:" + tmpslot.m_position + " ,Overlay index:" + m_current_playing_index);
        }
        return tmpSO;
    }


    /**
     * Unlike getOverlayAD, an early return while a slot is current leaves m_last_play_position
     * unchanged.
     */
    public SlotObject getMidRollAD(double currentVideoPosition, boolean seek_flag) {

        SlotObject tmpSO = null;

        if (m_current_playing_slot != null) {
            return tmpSO;
        }


        m_current_playing_index = -1;

        int total = m_slots.size();
        if (seek_flag == true) {
            JalvilixDebuger.d(TAG, "the seeking happen, last check point:" + m_last_play_position + " the current check point:" + currentVideoPosition);
            debugPrintMidRollSlot();
            // A backward seek only moves the cursor back; slots now ahead of the position can be
            // reached again in normal playback if their play count is under the limit.
            if (currentVideoPosition <= m_last_play_position) {//Backward seeking
                m_next_available_index = 0;
                while (m_next_available_index < total) {
                    tmpSO = m_slots.get(m_next_available_index);
                    if (tmpSO.m_position > currentVideoPosition) {
                        break;
                    }
                    m_next_available_index++;
                }
                JalvilixDebuger.d(TAG, "Backward seeking, do nothing for MidRoll, move the next_ad_index to:" + m_next_available_index);
                tmpSO = null;
            } else {
                // Forward seeking: move past every crossed slot and pick the first one not played yet
                while (m_next_available_index < total) {
                    tmpSO = m_slots.get(m_next_available_index);
                    if (tmpSO.m_position > currentVideoPosition) {
                        break;
                    }
                    // Only the first crossed slot with no plays is kept. With slots at 30, 60 and
                    // 90, the one at 30 already played, a last position of 10 and a seek to 75:
                    // the slot at 60 is picked and the cursor ends at 2, past it.
                    if (m_current_playing_index == -1 && tmpSO.m_play_times == 0) {
                        m_current_playing_index = m_next_available_index;
                        m_current_play_type = MID_ROLL_PLAY_INDEX_TYPE_SEEKING;
                    }
                    m_next_available_index++;
                }
                JalvilixDebuger.d(TAG, "MidRoll Forward seeking,  move the next_ad_index to:" + m_next_available_index + " the position is :" + (m_next_available_index < total ? m_slots.get(m_next_available_index).m_position : " NA"));
            }
        } else {
            //Need to check the m_next_available_index
            while (m_next_available_index < total) {
                tmpSO = m_slots.get(m_next_available_index);
                // Passed slots that have reached the play limit are stepped over. The first one
                // under the limit is picked and the cursor stays on it, moving past only once its
                // play count reaches MAX_MID_ROLL_PLAY_TIMES. A slot at or after the position
                // stops the scan.
                if (tmpSO.m_position < currentVideoPosition) {
                    if (tmpSO.m_play_times < MAX_MID_ROLL_PLAY_TIMES) {
                        m_current_play_type = MID_ROLL_PLAY_INDEX_TYPE_UNSEEKING;
                        m_current_playing_index = m_next_available_index;
                        break;
                    }
                } else {
                    break;
                }
                m_next_available_index++;
            }
        }

        //0 We finish the current slot, them m_last_play_position== 0, seek_flag==false
        //1 If we seek, the m_last_play_position != currentVideoPosition, -->update m_last_play_position here
        //2 If CurrentTime does not reliable, sometimes currentVideoPosition<m_last_play_position
        m_last_play_position = currentVideoPosition;
        SlotObject tmpslot = null;
        if (m_current_playing_index != -1) {
            tmpslot = m_slots.get(m_current_playing_index);
            JalvilixDebuger.d(TAG, "Get a Mid-Roll:" + tmpslot.m_name + " the type: currentVideoPosition:" + currentVideoPosition + " for the position:" + tmpslot.m_position + " ,Overlay index:" + m_current_playing_index);
        }
        return tmpslot;
    }

    public void debugPrintOverlaySlot() {
        JalvilixDebuger.d(TAG, "Overlay Slots: ==================== ");
        debugPrintSlot();
    }


    public void debugPrintMidRollSlot() {
        JalvilixDebuger.d(TAG, "Mid Roll Slots:==================== ");
        debugPrintSlot();
    }

    public void debugPrintSlot() {
        for (SlotObject tt : m_slots) {
            // The position is cast to int before the multiply, so 12.7 seconds prints as 12000 ms.
            JalvilixDebuger.d(TAG, "position:" + tt.getPosition() + "(" + JalvilixUtil.getTimeString((int) tt.getPosition() * 1000) + "), play times:" + tt.getPlayTimes() + " Name:" + tt.m_slot.getCustomId());
        }

    }

    /**
     * Records the latest pick as the current playing slot, which blocks further picks; when
     * nothing was picked it returns null and changes nothing.
     */
    public ISlot getCurrentOne() {
        ISlot tmpSlot = null;
        if (m_current_playing_index != -1) {
            m_current_playing_slot = m_slots.get(m_current_playing_index);
            tmpSlot = m_current_playing_slot.m_slot;
        }
        return tmpSlot;
    }

    @Override
    public boolean onSlotEnded(String tname) {
        boolean ret_val = false;
        ret_val = super.onSlotEnded(tname);
        if (ret_val == true) {
            m_current_playing_index = -1;
        }
        return ret_val;
    }

    /**
     * Ascending by getPosition; equal positions compare as 0.
     */
    class MyComparetor implements Comparator<SlotObject> {
        @Override
        public int compare(SlotObject s1, SlotObject s2) {
            return s1.getPosition() < s2.getPosition() ? -1 : (s1.getPosition() == s2.getPosition()) ? 0 : 1;
        }
    }
}

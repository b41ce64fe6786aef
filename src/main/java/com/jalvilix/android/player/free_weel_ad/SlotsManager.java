/*
 * Tracks the ad slots of one roll type, wrapping each ISlot in a SlotObject that records its time
 * position and how many times it has played. init builds a Vector ordered by sortSlot and a map
 * keyed by position; sortSlot does nothing here. setNewSlots checks a fresh slot list with equal
 * and then either reattaches the new ISlot objects, keeping play counts and the current slot, or
 * rebuilds everything through init and reset. onSlotEnded counts one finished play of the current
 * slot.
 */
package com.jalvilix.android.player.free_weel_ad;

import android.util.Log;

import com.jalvilix.android.player.JalvilixBasePlayer;
import com.jalvilix.android.player.util.JalvilixDebuger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import tv.freewheel.ad.interfaces.ISlot;

abstract public class SlotsManager implements Serializable{
    private static final String TAG = "SlotsManager";
    private static final long serialVersionUID = 1818583073376073060L;
    /**
     * Roll type code, kept across re-initialisation when init receives -1.
     */
    protected int m_roll_type;
    /**
     * Slots in the order left by sortSlot; replaced as a whole on each init.
     */
    protected Vector<SlotObject> m_slots;
    /**
     * Position to slot; two slots at the same position share one key, so the later one wins here
     * while both stay in m_slots.
     */
    protected HashMap<Double,SlotObject> m_position_slot_map;
    /**
     * Slot now playing, or null; onSlotEnded and reset clear it.
     */
    protected SlotObject m_current_playing_slot;
    /**
     * Used only to build log text in equal.
     */
    protected static HashMap<Integer,String>  m_debug_type_name_map = new HashMap<Integer,String>();

    static{
        m_debug_type_name_map.put(2, "ROLL_TYPE_MID");
        m_debug_type_name_map.put(1, "ROLL_TYPE_OVERLAY");
        m_debug_type_name_map.put(0, "ROLL_TYPE_PRE");
        m_debug_type_name_map.put(3, "ROLL_TYPE_POST");
    }

    /**
     * Serializable wrapper; position, play count and name are serialized, the ISlot is not.
     */
    protected class SlotObject implements Serializable{
        private static final long serialVersionUID = -1673408434251202362L;
        protected Double m_position;
        protected int m_play_times;
        /**
         * Transient, so it is null after deserialization until setISlot supplies a live slot.
         */
        protected  transient ISlot m_slot;
        protected String m_name;
        public SlotObject(ISlot slot){
            m_position = slot.getTimePosition();
            m_play_times = 0;
            m_slot = slot;
            m_name = slot.getCustomId();
        }

        /**
         * Takes force_time instead of the slot's own time position; init uses it for the hack-mode
         * slot.
         */
        public SlotObject(ISlot slot, double force_time){
            m_position = force_time;
            m_play_times = 0;
            m_slot = slot;
            m_name = slot.getCustomId();
        }

        /**
         * Keeps the position and play count, swapping only the ISlot and the name read from it.
         */
        public void setISlot(ISlot new_one){
            m_slot = new_one;
            m_name = m_slot.getCustomId();
        }

        public double getPosition(){
            // A null position reads as 0.0.
            return (m_position == null) ? 0.0:m_position.doubleValue();
        }

        public int getPlayTimes(){
            return m_play_times;
        }
        public void addPlayTimes(){
            m_play_times ++;
        }
        public void resetPlayTimes(){
            m_play_times = 0;
        }
        /**
         * Compares positions only, so two objects at 30.0 match whatever their slots or names;
         * this is not equals(Object), so collections still compare SlotObjects by identity.
         */
        public boolean equal(SlotObject obj){

            if((obj != null) && (m_position.doubleValue() == obj.m_position.doubleValue())){
                return true;
            }
            return false;
        }
    }

    public SlotsManager(List<ISlot> slots,int type){
        init(slots,type);
    }

    /**
     * A roll_type of -1 keeps the current m_roll_type, which lets setNewSlots rebuild without
     * knowing the type.
     */
    public void init(List<ISlot> slots,int roll_type){
        if(roll_type != -1){
            m_roll_type = roll_type;
        }
        ArrayList<SlotObject> t_slots = new ArrayList<SlotObject>();
        m_position_slot_map = new HashMap<Double, SlotObject>();
        // Cleared only on the hack-mode branch, so at most the first slot is forced.
        boolean first = true;
        for(ISlot item : slots){
            JalvilixDebuger.d(TAG,"SLOTT, type:"+roll_type+" p:"+item.getTimePosition());
            SlotObject so = null;
            // in hack mode the first mid-roll slot is forced to 45 seconds
            if(JalvilixBasePlayer.hack_mode && ((m_roll_type == 2) && first)){
                first = false;
                so = new SlotObject(item, 45);
            }else{
                so = new SlotObject(item);
            }

            t_slots.add(so);
            m_position_slot_map.put(so.m_position, so);
        }

        // Any override of sortSlot orders the list before it is copied into the Vector.
        this.sortSlot(t_slots);
        m_slots = new Vector<SlotObject>(t_slots);
    }

    public int getSlotType(){
        return m_roll_type;
    }
    protected void sortSlot(ArrayList<SlotObject> t_slots){


    };

    /**
     * Clears the current slot and zeroes every play count, leaving positions and ISlots as they
     * are.
     */
    public void reset(){
        m_current_playing_slot = null;
        for(SlotObject so : m_slots){
            so.resetPlayTimes();
        }
    }

    /**
     * True when the counts match and every new slot's position is a key in m_position_slot_map;
     * order is ignored. Example: saved 0.0 and 30.0 against new 30.0 and 0.0 matches, while new
     * 0.0 and 45.0 fails on 45.0 and logs both lists.
     */
    public boolean equal(List<ISlot> new_slots){
        JalvilixDebuger.d(TAG,new StringBuffer(m_debug_type_name_map.get(m_roll_type)).append(" check equal").toString());
        if(new_slots.size() == m_slots.size()){
            for(ISlot slot : new_slots){
                SlotObject m_slot = m_position_slot_map.get(slot.getTimePosition());
                if(m_slot == null){
                    Log.e(TAG,new StringBuffer("Can not find:").append(slot.getTimePosition()).toString());
                    printAllISlotsInto(new_slots);
                    printAllMyInto();
                    return false;
                }
            }
            return true;
        }

        Log.e(TAG,new StringBuffer("saved slots size is:").append(m_slots.size()).append(" ,the new slots size is:").append(new_slots.size()).toString() );
        return false;
    }

    private void printAllISlotsInto(List<ISlot> new_slots){

        JalvilixDebuger.d(TAG,"new slots info:");
        for(ISlot slot : new_slots){
            JalvilixDebuger.d(TAG,new StringBuffer().append(slot.getTimePosition()).append(":").append(slot.getTimePosition()).toString());
        }
    }
    private void printAllMyInto(){

        JalvilixDebuger.d(TAG,"saved slots info:");
        for(SlotObject slot : m_slots){
            JalvilixDebuger.d(TAG,new StringBuffer().append(slot.m_position).append(":").append(slot.m_position).toString());
        }
    }
    /**
     * On a match the saved SlotObjects keep their play counts; otherwise the list is rebuilt with
     * the saved roll type and all state is cleared.
     */
    public void setNewSlots(List<ISlot> new_slots){

        if(equal(new_slots)){
            JalvilixDebuger.d(TAG,"Match the saved one, do not need renew slots parameter, but reset the new ISlot object");
            ArrayList<SlotObject> renewed = new ArrayList<SlotObject>();
            for(ISlot item : new_slots){
                double pos = item.getTimePosition();
                SlotObject my_slot = null;
                for(SlotObject so : m_slots){
                    // renewed stops two new ISlots at the same position from landing on one
                    // SlotObject; contains compares by identity.
                    if(!renewed.contains(so) && so.getPosition() == pos){
                        my_slot = so;
                        break;
                    }
                }
                // Fallback when every SlotObject at this position has already been renewed; the
                // map holds the last one stored.
                if(my_slot == null){
                    my_slot = m_position_slot_map.get(pos);
                }
                renewed.add(my_slot);
                my_slot.setISlot(item);
                if(m_current_playing_slot != null && my_slot.m_position == m_current_playing_slot.m_position){
                    m_current_playing_slot = my_slot;
                }
            }
        }else{
            JalvilixDebuger.d(TAG,"No Match the saved one, renew slots and rest every thing");
            // Passing -1 keeps m_roll_type; reset then drops the current slot, which still points
            // into the old objects.
            init(new_slots,-1);
            reset();
        }
    }
    /**
     * Counts a play only when name equals the current slot's custom id; the slot then stops being
     * current, so a second call with the same name returns false.
     */
    public boolean onSlotEnded(String name){
        if((m_current_playing_slot != null) && m_current_playing_slot.m_slot.getCustomId().equals(name)){
            JalvilixDebuger.d(TAG,new StringBuffer("Slot:").append(name).append(" play time increase !").toString());
            m_current_playing_slot.addPlayTimes();
            m_current_playing_slot = null;
            return true;
        }
        JalvilixDebuger.d(TAG,new StringBuffer("Slot:").append(name).append(" is not find in this manager !").toString());
        return false;

    }

    public int slotSize(){
        return m_slots.size();
    }
}

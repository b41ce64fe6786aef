/*
 * A timed player event: event_start holds when it becomes due, and envoke, empty here, is
 * overridden to act on the player. The nested comparator orders tasks by event_start, earliest
 * first, returning only -1, 0 or 1.
 */
package com.jalvilix.android.player.task;

import com.jalvilix.android.player.JalvilixBasePlayer;

public class PlayerBasicTask {
    public long event_start;
    
    public PlayerBasicTask(long eventStart){
        event_start = eventStart;
    }
    
    public void envoke(JalvilixBasePlayer mPlayer){
    }
    public static class Comparator implements java.util.Comparator<PlayerBasicTask>{
        
        
        @Override
        public int compare(PlayerBasicTask lhs, PlayerBasicTask rhs) {
            if(lhs.event_start == rhs.event_start){
                return 0;
            }
            return (lhs.event_start > rhs.event_start)?1:-1;
        }
        
    }
}

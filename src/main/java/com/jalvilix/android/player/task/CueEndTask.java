/*
 * A timed task that, once due, calls onCueEnd on the player only when it is a JalvilixPlayer;
 * PlayerTaskManager runs it after its event_start passes.
 */
package com.jalvilix.android.player.task;

import com.jalvilix.android.player.JalvilixBasePlayer;
import com.jalvilix.android.player.JalvilixPlayer;

public class CueEndTask extends PlayerBasicTask{
    
    public CueEndTask(long eventStart) {
        super(eventStart);
    }
    
    /**
     * Calls onCueEnd only on an JalvilixPlayer. Otherwise it does nothing.
     */
    @Override
    public void envoke(JalvilixBasePlayer mPlayer) {
        if(JalvilixPlayer.class.isInstance(mPlayer)){
            ((JalvilixPlayer)mPlayer).onCueEnd();
        }
    }
}

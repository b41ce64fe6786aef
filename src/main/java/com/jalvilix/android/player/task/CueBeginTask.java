package com.jalvilix.android.player.task;

import com.jalvilix.android.player.JalvilixBasePlayer;
import com.jalvilix.android.player.JalvilixPlayer;

/**
 * Scheduled task that tells the player a cue has begun once its event_start has passed.
 */
public class CueBeginTask extends PlayerBasicTask{
    
    public CueBeginTask(long eventStart) {
        super(eventStart);
    }
    
    /**
     * Only an JalvilixPlayer gets the cue-begin callback. For any other player this does nothing.
     */
    @Override
    public void envoke(JalvilixBasePlayer mPlayer) {
        if(JalvilixPlayer.class.isInstance(mPlayer)){
            ((JalvilixPlayer)mPlayer).onCueBegin();
        }
    }
}

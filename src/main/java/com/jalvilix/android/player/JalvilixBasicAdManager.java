package com.jalvilix.android.player;

import android.media.MediaPlayer;

/**
 * Base of the ad managers. JalvilixAdPlayer registers the manager as its MediaPlayer's completion
 * and error listener and reports the ad play head to it every 100 ms. The defaults do nothing.
 */
public class JalvilixBasicAdManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener{

	public JalvilixBasicAdManager(){
	}

	/**
	 * @param position ad play head in ms
	 */
	public void onPlayHeaderUpdate(long position){
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}
}

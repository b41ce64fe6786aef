package com.jalvilix.android.player;

import java.io.Serializable;

/**
 * Authentication state of the current video, read by the trackers. It travels with the
 * serialized track manager, so it is Serializable.
 */
public class VideoInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private boolean mRequireAuthenticate = false;
	private boolean mAuthenticated = false;

	public VideoInfo(){
	}

	public boolean isRequireAuthenticate() {
		return mRequireAuthenticate;
	}

	public void setRequireAuthenticate(boolean requireAuthenticate) {
		mRequireAuthenticate = requireAuthenticate;
	}

	public boolean isAuthenticated() {
		return mAuthenticated;
	}

	public void setAuthenticated(boolean authenticated) {
		mAuthenticated = authenticated;
	}
}

/*
 * Integer codes shared across the player: three content stream kinds, and ad roll positions with
 * -1 for an undefined roll.
 */
package com.jalvilix.android.player;

public class JalvilixConstantValues {
	public final static int CONTENT_VIDEO_TYPE_LONG_STREAM 			= 0;
	public final static int CONTENT_VIDEO_TYPE_SHORT_STREAM 		= 1;
	public final static int CONTENT_VIDEO_TYPE_LIVE_STREAM 			= 2;
	
	public final static int ROLL_TYPE_PRE       	= 0;
	public final static int ROLL_TYPE_OVERLAY   	= 1;
	public final static int ROLL_TYPE_MID       	= 2;
	public final static int ROLL_TYPE_POST      	= 3;
	/**
	 * -1 lies outside 0..3, so it cannot collide with a real roll type.
	 */
	public final static int ROLL_TYPE_UNDEFINED	= -1;
	
}

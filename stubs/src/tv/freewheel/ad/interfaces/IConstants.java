/*
 * Stand-in for the FreeWheel AdManager SDK's IConstants (ads; the SDK is not served): event names
 * and the capability, time-position, video and activity state values the code passes back.
 */
package tv.freewheel.ad.interfaces;

public interface IConstants {
	String CAPABILITY_SLOT_TEMPLATE();
	int CAPABILITY_STATUS_ON();
	String EVENT_REQUEST_COMPLETE();
	String EVENT_AD_LOADED();
	String EVENT_TYPE_CLICK();
	String EVENT_AD_COMPLETE();
	String EVENT_AD_STARTED();
	String EVENT_USER_ACTION_NOTIFIED();
	String EVENT_AD_ACCEPT_INVITATION();
	String EVENT_SLOT_STARTED();
	String EVENT_SLOT_ENDED();
	String EVENT_AD_CLICK();
	String EVENT_REQUEST_CONTENT_VIDEO_PAUSE();
	String EVENT_REQUEST_CONTENT_VIDEO_RESUME();
	int TIME_POSITION_CLASS_PREROLL();
	int TIME_POSITION_CLASS_MIDROLL();
	int TIME_POSITION_CLASS_POSTROLL();
	int TIME_POSITION_CLASS_OVERLAY();
	int VIDEO_STATE_PLAYING();
	int VIDEO_STATE_PAUSED();
	int VIDEO_STATE_COMPLETED();
	int ACTIVITY_STATE_PAUSE();
	int ACTIVITY_STATE_RESUME();
}

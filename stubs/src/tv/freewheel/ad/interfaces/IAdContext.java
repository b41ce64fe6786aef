/*
 * Stand-in for the FreeWheel AdManager SDK's IAdContext, one ad request (ads; the SDK is not
 * served). Called members only.
 */
package tv.freewheel.ad.interfaces;

import android.app.Activity;
import android.view.SurfaceView;

import java.util.List;

/**
 * Declares only some of the FreeWheel IAdContext's methods, so members outside this list cannot be
 * called against it.
 */
public interface IAdContext {
	void setActivity(Activity activity);
	IConstants getConstants();
	void setProfile(String profile, String defaultTemporalSlotProfile, String defaultVideoPlayerSlotProfile, String defaultSiteSectionSlotProfile);
	void setVisitor(String customId, String ipV4Address, int bandwidth, String bandwidthSource);
	void setVisitorHttpHeader(String name, String value);
	void setCapability(String capability, int status);
	void addKeyValue(String key, String value);
	void setSiteSection(String customId, int pageViewRandom, int networkId, int idType, int fallbackId);
	void setVideoAsset(String customId, double duration, String location, boolean autoPlayType, int videoPlayRandom, int networkId, int idType, int fallbackId);
	void addEventListener(String eventName, IEventListener listener);
	void submitRequest(double timeoutSeconds);
	List<ISlot> getSlotsByTimePositionClass(int timePositionClass);
	void registerVideoDisplay(SurfaceView view);
	void setVideoState(int state);
	void setActivityState(int state);
}

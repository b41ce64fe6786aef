/*
 * Builds a FreeWheel ad request from the global player settings, keeps the ad context it is given,
 * and plays one chosen ad slot on its own SurfaceView inside the supplied frame. The constructor
 * puts that surface into the frame and calls init. init either reports no-start to the
 * IPlayerHolder or passes itself to an AdFetcher and starts loading. onAdContextCreated must run
 * before beforeSubmitRequest and onRequestComplete, because both use the stored context and
 * constants; onRequestComplete picks the slot that playAD and stopAD later act on. Every report to
 * the player carries the id given at construction.
 */
package com.jalvilix.android.player.free_weel_ad;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jalvilix.android.player.Global;
import com.jalvilix.android.player.util.JalvilixDebuger;

import java.util.List;
import java.util.Properties;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.loader.utils.Logger;

public class ClientMiddleRollManager implements IAdHolder {
    private final static String TAG = "ClientMiddleRollManager";
    private IPlayerHolder mPlayerHolder;
    private SurfaceView mContentVideoSurfaceView;
    private Activity mActivity;
    private IAdContext adContext = null;
    private IConstants adConstants;
    /**
     * Passed back unchanged in every IPlayerHolder callback, so the player can tell which manager
     * reported.
     */
    private int mId;
    private FrameLayout mAdFrame;
    /**
     * Set in onRequestComplete; stays null when the response has no pre, mid or post roll slot,
     * and playAD then reports the slot as ended at once.
     */
    private ISlot mAdSlot;
    private String mFw_ae_value;
    private AdFetcher adFetcher;

    public ClientMiddleRollManager(Activity activity, IPlayerHolder player_holder, FrameLayout adFrame, int id) {
        mActivity = activity;
        mPlayerHolder = player_holder;
        mId = id;
        mAdFrame = adFrame;
        // Earlier children are dropped, so the frame holds only this manager's ad surface.
        mAdFrame.removeAllViews();
        mContentVideoSurfaceView = new SurfaceView(activity.getApplicationContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mAdFrame.addView(mContentVideoSurfaceView, params);
        init();
    }

    /**
     * Reads the FreeWheel settings, checks the required ones and starts an ad load; it ends early,
     * with no AdFetcher, when a required value is missing.
     */
    public void init() {
        if (Global.playerSetting.isFreeWheelDebugVerbose()){
            JalvilixDebuger.d(TAG, "Set free wheel debug to verbose");
            Logger.setLogLevel(2);
        } else {
            Logger.setLogLevel(4);
        }

        int nextid = 0;
        int fallbackId = 0;
        String server;
        String profile;
        String section;
        try {
            // A net id that is missing or not a number makes init return at once, without calling
            // onEventFreeWheelNoStart. A fallback id that fails to parse is ignored and stays 0.
            nextid = Integer.parseInt(Global.playerSetting.getFreeWheelNetId());
            try {
                if (Global.playerSetting.getFreeWheelFallBackId() != null)
                    fallbackId = Integer.parseInt(Global.playerSetting.getFreeWheelFallBackId());
            } catch (Exception e) {
            }
        } catch (Exception e) {
            // fw nextId is not set, then go without ad
            e.printStackTrace();
            return;
        }

        server = Global.playerSetting.getFreeWheelServer();
        profile = Global.playerSetting.getFreeWheelProfile();
        section = Global.playerSetting.getFreeWheelSection();
        Properties keyValuePairs = Global.playerSetting.getFreeWheelKeyValuePairs();
        // _fw_ae is added only when mFw_ae_value holds text.
        if (mFw_ae_value != null && mFw_ae_value.length() != 0) {
            // A copy (or a new set when none is configured), so the shared setting keeps no _fw_ae.
            keyValuePairs = keyValuePairs == null ? new Properties() : (Properties) keyValuePairs.clone();
            keyValuePairs.put("_fw_ae", mFw_ae_value);
            JalvilixDebuger.d(TAG, "_fw_ae:" + mFw_ae_value);
        }

        // Defaults to 60.0 when no live duration is configured; a configured 0.0 makes the check
        // below stop the load.
        double duration = 60.0;
        if (Global.playerSetting.getFreeWheelLiveDuration() != null)
            duration = Global.playerSetting.getFreeWheelLiveDuration();

        boolean auto_play = true;
        if (!Global.playerSetting.isFreeWheelAutoPlay())
            auto_play = false;
        String videoid = "";
        if (Global.playerSetting.getFreeWheelDemoVideoId() != null)
            videoid = Global.playerSetting.getFreeWheelDemoVideoId();

        JalvilixDebuger.d(TAG, "nextid:" + nextid + " server:" + server +
                " section:" + section + " profile:" + profile + " videoid:" +
                videoid + " duration:" + duration);
        // Any missing required value, or a net id or duration of zero, tells the player the ad
        // will not start.
        if (nextid == 0 || server == null || null == profile ||
                duration == 0.0 || null == section || videoid == null) {
            mPlayerHolder.onEventFreeWheelNoStart(mId);
            return;
        }
        // The fetcher gets this object as its IAdHolder, together with all the settings.
        adFetcher = new AdFetcher(this, nextid, server, profile, section, videoid, duration,
                auto_play, keyValuePairs, fallbackId);
        adFetcher.loadAd();
    }

    @Override
    public Activity getActivity() {
        JalvilixDebuger.d(TAG, "getActivity");
        return mActivity;
    }

    @Override
    public void onAdManagerLoadFailed() {
        JalvilixDebuger.d(TAG, "onAdManagerLoadFailed");
        // Load failure is reported the same way as missing settings.
        mPlayerHolder.onEventFreeWheelNoStart(mId);
    }

    @Override
    public void onAdContextCreated(IAdContext context) {
        JalvilixDebuger.d(TAG, "onAdContextCreated");
        adContext = context;
        adContext = context;
        adConstants = context.getConstants();
    }

    @Override
    public void beforeSubmitRequest() {
        JalvilixDebuger.d(TAG, "beforeSubmitRequest");
        // Needs adContext and adConstants from onAdContextCreated. Registers the slot-end and
        // content pause/resume listeners, and sets the surface made in the constructor as the ad
        // video display.
        IEventListener onSlotEnded = new IEventListener() {
            public void run(IEvent e) {
                onSlotEnded(e);
            }
        };
        IEventListener onRequestContentVideoPause = new IEventListener() {
            public void run(IEvent e) {
                onRequestContentVideoPause(e);
            }
        };
        IEventListener onRequestContentVideoResume = new IEventListener() {
            public void run(IEvent e) {
                onRequestContentVideoResume(e);
            }
        };
        adContext.addEventListener(adConstants.EVENT_SLOT_ENDED(), onSlotEnded);
        adContext.addEventListener(adConstants.EVENT_REQUEST_CONTENT_VIDEO_PAUSE(), onRequestContentVideoPause);
        adContext.addEventListener(adConstants.EVENT_REQUEST_CONTENT_VIDEO_RESUME(), onRequestContentVideoResume);
        adContext.registerVideoDisplay(mContentVideoSurfaceView);
    }

    protected void onRequestContentVideoResume(IEvent e) {
        JalvilixDebuger.d(TAG, "onRequestContentVideoResume");
        end_play_ad();
    }

    private void end_play_ad() {
        JalvilixDebuger.d(TAG, "end_play_ad");
    }

    protected void onRequestContentVideoPause(IEvent e) {
        JalvilixDebuger.d(TAG, "onRequestContentVideoPause");
    }

    protected void onSlotEnded(IEvent e) {
        JalvilixDebuger.d(TAG, "onSlotEnded");
        // Hides the ad frame, then forwards the SDK event with this manager's id.
        mAdFrame.setVisibility(View.GONE);
        mPlayerHolder.onEventFreeWheelSlotEnd(mId, e);
    }

    @Override
    public void onRequestComplete(IEvent e) {
        JalvilixDebuger.d(TAG, "onRequestComplete");
        // populate the slot array
        List<ISlot> midSlotsArray = adContext.getSlotsByTimePositionClass(adConstants.TIME_POSITION_CLASS_MIDROLL());
        List<ISlot> preSlotsArray = adContext.getSlotsByTimePositionClass(adConstants.TIME_POSITION_CLASS_PREROLL());
        List<ISlot> postPlotsArray = adContext.getSlotsByTimePositionClass(adConstants.TIME_POSITION_CLASS_POSTROLL());

        JalvilixDebuger.d(TAG, "Totally slot we get mid:" + midSlotsArray.size()
                + " pre:" + preSlotsArray.size()
                + " post:" + postPlotsArray.size()
        );
        // Checked post, pre, then mid, each overwriting the last, so a mid roll wins over a pre
        // roll and a pre roll over a post roll; only the first slot of a class is kept. With 0
        // mid, 2 pre and 1 post slots, mAdSlot is the first pre roll.
        if (postPlotsArray.size() > 0) {
            mAdSlot = postPlotsArray.get(0);
        }
        if (preSlotsArray.size() > 0) {
            mAdSlot = preSlotsArray.get(0);
        }
        if(midSlotsArray.size() > 0){
            mAdSlot = midSlotsArray.get(0);
        }
        // Sent even when no slot was found; playAD handles the null slot if the player calls it.
        mPlayerHolder.onEventFreeWheelAfterRequestComplete(mId, e);
    }

    @Override
    public void onAdEvnet(int eventType, IEvent e) {

    }

    public void playAD() {
        // With no slot, the player gets a slot end with a null event instead of an ad.
        if (mAdSlot == null) {
            mPlayerHolder.onEventFreeWheelSlotEnd(mId, null);
            return;
        }
        // The frame is cleared down to the ad video surface and shown before the slot plays.
        mAdFrame.removeAllViews();
        mAdFrame.addView(mContentVideoSurfaceView);
        mAdFrame.setVisibility(View.VISIBLE);
        JalvilixDebuger.e(TAG, "start playing ad ====================");
        mAdSlot.play();
    }
    /**
     * Does nothing when no slot was chosen.
     */
    public void stopAD(){
        if(null != mAdSlot ){
            mAdSlot.stop();
        }
    }
}

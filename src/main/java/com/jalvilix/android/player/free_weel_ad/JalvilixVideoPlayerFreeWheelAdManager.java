/*
 * Drives ad playback around a content video for a JalvilixPlayer. start reads the player settings
 * and the video JSON and builds an AdFetcher, which reports back through the IAdHolder callbacks.
 * When the request completes, the slots are split by time-position class into four managers
 * (pre-roll, overlay, mid-roll, post-roll), and the status field (before, playing or after
 * content) picks which manager serves the next slot. Slot-ended, pause and resume events from the
 * ad context chain the pre-rolls and post-rolls, while checkMidRoll, fed with played milliseconds,
 * triggers overlays and mid-rolls. end_play_ad hands control back to the player, and
 * saveADInfo/recoverADInfo carry the managers and status across activity recreation.
 */
package com.jalvilix.android.player.free_weel_ad;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.Log;

import com.jalvilix.android.player.JalvilixBasePlayer;
import com.jalvilix.android.player.JalvilixBasicAdManager;
import com.jalvilix.android.player.JalvilixPlayer;
import com.jalvilix.android.player.Global;
import com.jalvilix.android.player.util.JalvilixDebuger;
import com.jalvilix.android.track.JalvilixTrackManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;
import tv.freewheel.loader.utils.Logger;

public class JalvilixVideoPlayerFreeWheelAdManager extends JalvilixBasicAdManager
		implements IAdHolder {

	/**
	 * Status values used by m_current_status. They move from 0 to 1 when the pre-rolls run out or
	 * none exist, to 2 in setContentVideoStatusComplete, and back to 0 only in videoReplay when
	 * reset on replay is enabled.
	 */
	public static final int STATUS_BEFORE_CONTENT_VIDEO_PLAY = 0;
	public static final int STATUS_PLAYING_CONTENT_VIDEO = 1;
	public static final int STATUS_AFTER_CONTENT_VIDEO_PLAY = 2;

	private int m_current_status = STATUS_BEFORE_CONTENT_VIDEO_PLAY;

	private JalvilixPlayer player = null;

	private String TAG = "JalvilixVideoPlayerAdManager";


	private IAdContext adContext = null;
	private IConstants adConstants;
	/**
	 * True from a successful start_play_ad until end_play_ad; isPlayAD exposes it to the player.
	 */
	private boolean ad_player = false;

	/**
	 * A non-null fetcher means a request was already built, so start treats a later call as a
	 * restart rather than a new fetch.
	 */
	private AdFetcher adFetcher = null;
	private ISlot mCurrentSlot = null;

	/**
	 * Once set, end_play_ad finishes the content through onCompletePostAD instead of resuming it;
	 * only videoReplay clears it.
	 */
	private boolean m_content_video_completed_flag = false;
	/**
	 * Slot type of the manager that last started an ad: 0 pre, 1 overlay, 2 mid, 3 post, as
	 * assigned in onRequestComplete.
	 */
	private int mCurrentSlotType;
	/**
	 * Total duration of the slot last started, captured so getAdRestTime can subtract the playhead
	 * from it.
	 */
	private double mSlotDuration;

	private boolean mResetOnReplay = false;
	/**
	 * Set by setMvpAuthName; when non-empty, start sends it to the ad request under the key
	 * _fw_ae.
	 */
	private String mFw_ae_value;
	private PrePostRollSlotsManager m_preroll_manager;
	private MidOverlayRollSlotsManager m_midroll_manager;
	private PrePostRollSlotsManager m_postroll_manager;
	private MidOverlayRollSlotsManager m_overlay_manager;
	private JalvilixTrackManager track_manager;

	/**
	 * The four slot managers stay null until onRequestComplete builds them or recoverADInfo
	 * restores them, so the methods that use them expect one of those to have run.
	 */
	public JalvilixVideoPlayerFreeWheelAdManager(JalvilixPlayer player,
			JalvilixTrackManager tracker) {
		JalvilixDebuger.d(TAG, "JalvilixVideoPlayerAdManager construct ----------------");

		this.player = player;
		this.track_manager = tracker;
		m_preroll_manager = null;
		m_midroll_manager = null;
		m_postroll_manager = null;
		m_overlay_manager = null;
		this.m_current_status = STATUS_BEFORE_CONTENT_VIDEO_PLAY;

	}

	/**
	 * Either resumes ad flow for an existing fetcher or, on first use, validates settings and
	 * JSON, builds the AdFetcher and submits the request; when ads cannot be set up it falls
	 * through to end_play_ad so content can play.
	 */
	public void start(JSONObject json) {

		// check if there is ad saved. If not recover ad, we should re get ad
		// information

		if (adFetcher != null) {
			// this is re-start after recover the status; without a completed request there are no rolls
			if (m_preroll_manager == null) {
				end_play_ad();
			} else {
				// Continues from whatever status and slot positions the managers already hold.
				startADRoll();
			}
		} else {

			// normal case, fetch the ad from server
			JalvilixDebuger.d(TAG, "JalvilixVideoPlayerAdManager start ------------------");

			// With ads disabled the fetcher stays null, and the code below calls end_play_ad.
			if (Global.playerSetting.isFreeWheelEnable()) {

				if (Global.playerSetting.isFreeWheelDebugVerbose()) {
					JalvilixDebuger
							.d(TAG, "Set free wheel debug to verbose");
					Logger.setLogLevel(2);
				} else {
					Logger.setLogLevel(4);
				}

				// reset on replay
				if (Global.playerSetting.isFreeWheelResetOnReplay()) {
					mResetOnReplay = true;
				} else {
					mResetOnReplay = false;
				}

				// The fallback id defaults to 0 when it is unset or unparsable; the net id has no
				// default.
				int nNetID, nFallbackID = 0;

				try {
					nNetID = Integer.parseInt(Global.playerSetting
							.getFreeWheelNetId());
				} catch (Exception e1) {
					// An unparsable net id returns here without calling end_play_ad and without
					// building a fetcher.
					e1.printStackTrace();
					// no base AD configuration, just return
					return;
				}

				// A malformed fallback id is ignored, leaving 0.
				try {
					if (Global.playerSetting.getFreeWheelFallBackId() != null)
						nFallbackID = Integer.parseInt(Global.playerSetting
								.getFreeWheelFallBackId());
				} catch (Exception e) {
				}

				String szServer = Global.playerSetting.getFreeWheelServer();
				String szProfile = Global.playerSetting.getFreeWheelProfile();
				String szSection = Global.playerSetting.getFreeWheelSection();
				Properties avKV = Global.playerSetting
						.getFreeWheelKeyValuePairs();

				if (mFw_ae_value != null && mFw_ae_value.length() != 0) {
					// A copy (or a new set when none is configured), so the shared setting keeps no _fw_ae.
					avKV = avKV == null ? new Properties() : (Properties) avKV.clone();
					avKV.put("_fw_ae", mFw_ae_value);
					JalvilixDebuger.d(TAG, "_fw_ae:"
							+ mFw_ae_value);
				}

				// Any JSON failure is swallowed, so an id may be set while duration stays 0; e.g.
				// {"upload_id":"42"} with no "duration" gives id "42" and duration 0, and the
				// live-duration fallback below then applies.
				double duration = 0;
				String szVideoAssetID = null;
				try {
					// hack_mode replaces the JSON values with a fixed duration and asset id.
					if (JalvilixBasePlayer.hack_mode) {
						duration = 2579;
						szVideoAssetID = new String("2673866");
					} else {
						// get the duration of this video
						if (!json.isNull("upload_id")) {
							szVideoAssetID = json.getString("upload_id");
						}

						duration = Double.parseDouble(json
								.getString("duration"));
					}

					JalvilixDebuger.d(TAG, "duration:" + duration + " id:"
							+ szVideoAssetID);

				} catch (Exception e) {
					e.printStackTrace();
				}

				// A zero duration (missing, unparsable or literally 0) is replaced by the
				// configured live duration when one exists.
				if (duration == 0) {
					if (Global.playerSetting.getFreeWheelLiveDuration() != null) {
						duration = Global.playerSetting
								.getFreeWheelLiveDuration();
					}
				}

				boolean auto_play = true;
				if (!Global.playerSetting.isFreeWheelAutoPlay()) {
					auto_play = false;
				}

				JalvilixDebuger.d(TAG, "nextid:" + nNetID + " server:"
						+ szServer + " section:" + szSection + " profile:"
						+ szProfile + " videoid:" + szVideoAssetID
						+ " duration:" + duration);
				// A request is made only with a non-zero net id, a non-zero duration and non-null
				// server, profile, section and asset id; missing any one leaves ads disabled for
				// this start.
				if (Global.playerSetting.isFreeWheelEnable() && nNetID != 0
						&& szServer != null && szProfile != null
						&& duration != 0 && szSection != null
						&& szVideoAssetID != null) {

					// The demo id overrides the asset id only after the check above, so the JSON
					// must still supply an id for a request to be made.
					if (Global.playerSetting.getFreeWheelDemoVideoId() != null) {
						// pre-defined video id for testing only
						szVideoAssetID = Global.playerSetting
								.getFreeWheelDemoVideoId();
					}

					player.waiting_ad = true;

					adFetcher = new AdFetcher(this, nNetID, // network ID
							szServer, // server address
							szProfile, // profile
							szSection, // section
							szVideoAssetID, // custom ID
							duration, auto_play, avKV, nFallbackID);

				}
			}

			// submit request
			if (adFetcher == null) {
				JalvilixDebuger.d(TAG, "Disable ad manager");
				end_play_ad();
			} else {
				// The fetcher was given this object as its IAdHolder and reports back through the
				// overridden callbacks below.
				adFetcher.loadAd();
			}
		}


	}

	@Override
	public Activity getActivity() {
		JalvilixDebuger.d(TAG, "getActivity");

		return player.getActivity();
	}

	@Override
	public void onAdManagerLoadFailed() {
		JalvilixDebuger.d(TAG, "onAdManagerLoadFailed");
		// A failed load plays the content as if no ads existed.
		end_play_ad(); // continue the play with out AD
	}

	@Override
	public void onAdContextCreated(IAdContext context) {
		JalvilixDebuger.d(TAG, "onAdContextCreated");
		// keep the context
		adContext = context;
		adContext = context;
		adConstants = adContext.getConstants();
	}

	@Override
	public void beforeSubmitRequest() {
		JalvilixDebuger.d(TAG, "beforeSubmitRequest");

		// to sync player and ads when pause/resume content video
		IEventListener slotEndedListener = new IEventListener() {
			public void run(IEvent e) {
				onSlotEnded(e);
			}
		};
		IEventListener requestContentVideoPauseListener = new IEventListener() {
			public void run(IEvent e) {
				onRequestContentVideoPause(e);
			}
		};
		IEventListener requestContentVideoResumeListener = new IEventListener() {
			public void run(IEvent e) {
				onRequestContentVideoResume(e);
			}
		};
		adContext.addEventListener(adConstants.EVENT_SLOT_ENDED(),
				slotEndedListener);
		// requestContentVideoPause event indicates the session is attempting to
		// pause the video
		// player and allow an ad to play
		adContext.addEventListener(
				adConstants.EVENT_REQUEST_CONTENT_VIDEO_PAUSE(),
				requestContentVideoPauseListener);
		// requestContentVideoResume event indicates the session is attempting
		// to resume the video
		// player
		adContext.addEventListener(
				adConstants.EVENT_REQUEST_CONTENT_VIDEO_RESUME(),
				requestContentVideoResumeListener);
		adContext.registerVideoDisplay(player.mVideoView);
	}

	/**
	 * end_play_ad either resumes content or, after the content completed, finishes it.
	 */
	protected void onRequestContentVideoResume(IEvent e) {
		JalvilixDebuger.d(TAG, ("onRequestContentVideoResume"));
		// resume content video
		end_play_ad();
	}

	/**
	 * Lets the player prepare for an ad, then tells the context the content is paused.
	 */
	protected void onRequestContentVideoPause(IEvent e) {
		JalvilixDebuger.d(TAG, ("onRequestContentVideoPause"));
		player.beforePlayAD();
		// pause content video
		setContentVideoStatusPause();
	}

	/**
	 * Returns the pre-roll manager at status 0 and the post-roll manager at status 2, and null
	 * while content plays; onSlotEnded treats null as a mid-roll or overlay ending.
	 */
	private PrePostRollSlotsManager getCurrentSlotsManager() {

		PrePostRollSlotsManager manager = null;

		switch (m_current_status) {
		case STATUS_BEFORE_CONTENT_VIDEO_PLAY:

			manager = m_preroll_manager;

			break;
		case STATUS_AFTER_CONTENT_VIDEO_PLAY:

			manager = m_postroll_manager;
			break;
		}

		return manager;
	}

	/**
	 * Clears the current slot, tells the owning manager which slot ended, and for pre-rolls and
	 * post-rolls either starts the next slot or leaves ad mode.
	 */
	protected void onSlotEnded(IEvent e) {
		JalvilixDebuger.d(TAG, "onSlotEnded");

		track_manager.adVideoFinish();
		// reset the current slot
		mCurrentSlot = null;

		// Stays empty when the event is null or carries no customId, and the managers then receive
		// "".
		String szCustomID = "";
		String szCustomIDKey = "customId";
		// get slot information
		if (e != null) {
			HashMap<String, Object> data = e.getData();
			if (data.containsKey(szCustomIDKey))
				szCustomID = data.get(szCustomIDKey).toString();
		}

		PrePostRollSlotsManager manager = getCurrentSlotsManager();

		if (manager == null) {

			// this should be a mid-roll or overlay
			m_midroll_manager.onSlotEnded(szCustomID);
			// Both managers get the id because this branch cannot tell whether a mid-roll or an
			// overlay ended.
			m_overlay_manager.onSlotEnded(szCustomID);
			JalvilixDebuger.d(TAG, "A mid roll ad end, contintue play content video");

		} else {
			manager.onSlotEnded(szCustomID);

			JalvilixDebuger.d(TAG, "A pre or post roll ad end, try to contintue play next AD");

			// check if there is next AD

			if (manager.hasNext()) {
				// yes, play next one
				start_play_ad(manager);

			} else {
				// Example with two pre-rolls: the first ends and hasNext is true, so the second
				// plays; when it ends hasNext is false at status 0, so status becomes 1 and
				// end_play_ad resumes the content.
				if (m_current_status == STATUS_BEFORE_CONTENT_VIDEO_PLAY) {
					m_current_status = STATUS_PLAYING_CONTENT_VIDEO;
					// no more AD, resume content video
					JalvilixDebuger.d(TAG, "No next pre, contintue play content video and type is Mid now");

					end_play_ad();

				} else {
					JalvilixDebuger.d(TAG, "No next post, finish the content video");
					// The last post-roll ended: the player finishes the content as when no post-roll exists.
					end_play_ad();
				}
			}
		}
	}

	@Override
	public void onRequestComplete(IEvent e) {
		JalvilixDebuger.d(TAG, "onRequestComplete");

		JalvilixDebuger.d(TAG, "onRequestComplete,status is:"
				+ m_current_status);
		// pause content video
		setContentVideoStatusPause();
		// try to get preroll slots (slot type 0)
		if (m_preroll_manager == null) {
			// The numbers 0 to 3 passed here become mCurrentSlotType when a slot starts, and
			// getAdRestTime relies on overlay being 1.
			m_preroll_manager = new PrePostRollSlotsManager(adContext
					.getSlotsByTimePositionClass(adConstants
							.TIME_POSITION_CLASS_PREROLL()),
					0);
		} else {
			m_preroll_manager.setNewSlots(adContext
					.getSlotsByTimePositionClass(adConstants
							.TIME_POSITION_CLASS_PREROLL()));
		}

		// overlay slots (slot type 1)
		if (m_overlay_manager == null) {
			m_overlay_manager = new MidOverlayRollSlotsManager(adContext
					.getSlotsByTimePositionClass(adConstants
							.TIME_POSITION_CLASS_OVERLAY()),
					1);
		} else {
			m_overlay_manager.setNewSlots(adContext
					.getSlotsByTimePositionClass(adConstants
							.TIME_POSITION_CLASS_OVERLAY()));
		}

		// try to get midroll slots (slot type 2)
		if (m_midroll_manager == null) {
			m_midroll_manager = new MidOverlayRollSlotsManager(adContext
					.getSlotsByTimePositionClass(adConstants
							.TIME_POSITION_CLASS_MIDROLL()),
					2);
		} else {
			m_midroll_manager.setNewSlots(adContext
					.getSlotsByTimePositionClass(adConstants
							.TIME_POSITION_CLASS_MIDROLL()));
		}
		// try to get postroll slots (slot type 3)
		if (m_postroll_manager == null) {
			m_postroll_manager = new PrePostRollSlotsManager(adContext
					.getSlotsByTimePositionClass(adConstants
							.TIME_POSITION_CLASS_POSTROLL()),
					3);
		} else {
			m_postroll_manager.setNewSlots(adContext
					.getSlotsByTimePositionClass(adConstants
							.TIME_POSITION_CLASS_POSTROLL()));
		}

		JalvilixDebuger.d(TAG,
				new StringBuffer("onRequestComplete(), total preroll slots: ")
						.append(m_preroll_manager.slotSize()).toString());
		JalvilixDebuger.d(TAG,
				new StringBuffer("onRequestComplete(), total midroll slots: ")
						.append(m_midroll_manager.slotSize()).toString());
		JalvilixDebuger.d(TAG,
				new StringBuffer("onRequestComplete(), total Overlay slots: ")
						.append(m_overlay_manager.slotSize()).toString());
		JalvilixDebuger.d(TAG,
				new StringBuffer("onRequestComplete(), total postroll slots: ")
						.append(m_postroll_manager.slotSize()).toString());

		// set timeline to midroll manager
		player.setMidRollTimeLine(m_midroll_manager.getTimeLineNumbers());

		// Chooses between playing a pre-roll, a pending mid-roll or the content, based on the
		// status.
		startADRoll();

	}

	/**
	 * At status 0 with a pre-roll left, it pauses the content and plays it; at status 1 with a
	 * current mid-roll (as after recovery), it plays that; in any other case it sets status 1 and
	 * resumes content. Ad starts are posted to the main looper rather than run on the calling
	 * thread.
	 */
	private void startADRoll() {
		if (m_current_status == STATUS_BEFORE_CONTENT_VIDEO_PLAY
				&& m_preroll_manager.hasNext()) {

			new android.os.Handler(getActivity().getMainLooper())
					.post(new Runnable() {

						@Override
						public void run() {
							player.beforePlayAD();
							setContentVideoStatusPause();
							JalvilixDebuger.d(TAG, "there is a preroll");
							start_play_ad(m_preroll_manager);
						}
					});

		} else if (m_current_status == STATUS_PLAYING_CONTENT_VIDEO
				&& m_midroll_manager.getCurrentOne() != null) {

			new android.os.Handler(getActivity().getMainLooper())
					.post(new Runnable() {

						@Override
						public void run() {
							JalvilixDebuger.d(TAG, "there is a midroll");
							setContentVideoStatusPlaying();
							start_play_ad(m_midroll_manager);
						}
					});

		} else {

			// ready to play

			m_current_status = STATUS_PLAYING_CONTENT_VIDEO;
			JalvilixDebuger.d(TAG, " there is not pre-roll");
			end_play_ad();

		}
	}

	public void checkMidRoll(int playedTime, boolean seekHappened) {
		// Integer division happens before widening, so 61999 ms becomes 61.0 seconds.
		double duration = playedTime / 1000; // ms->S
		if (m_current_status == STATUS_PLAYING_CONTENT_VIDEO) {
			// In this status, WE will check if any mid roll timeline has been
			// played. if yes,
			// start playing that mid roll or overlay

			SlotsManager.SlotObject slot = m_overlay_manager.getOverlayAD(duration,
					seekHappened);
			// Overlays take priority: when one is due, the mid-roll manager is not queried on this
			// call.
			if (slot != null) {
				// there is a overlay AD
				new android.os.Handler(getActivity().getMainLooper())
						.post(new Runnable() {

							@Override
							public void run() {
								JalvilixDebuger.d(TAG, "Will play Overlay ");
								start_play_ad(m_overlay_manager);
							}
						});
			} else

			if (m_midroll_manager.getMidRollAD(duration, seekHappened) != null) {
				// there is mid roll AD
				new android.os.Handler(getActivity().getMainLooper())
						.post(new Runnable() {

							@Override
							public void run() {
								JalvilixDebuger.d(TAG, "Will play midroll ");
								start_play_ad(m_midroll_manager);
							}
						});
			}

		}
	}

	/**
	 * Reports the current slot's playhead to the tracker, truncated to int; does nothing while no
	 * slot is playing.
	 */
	public void trackCurrentAD()
	{ 
		if(mCurrentSlot!=null)
		{
			track_manager.adVideoPlaying((int) mCurrentSlot
					.getPlayheadTime());
		}
	}

	/**
	 * Returns the whole seconds left in a non-overlay ad, or null. Example: duration 30.0 and
	 * playhead 12.4 give 17.6, truncated to 17; a negative difference, an overlay or no current
	 * slot yields null.
	 */
	public Integer getAdRestTime() {
		Integer rest = null;
		// overlay slots (type 1) have no rest time
		if (mCurrentSlot != null && mCurrentSlotType != 1) {
			int t = (int) (mSlotDuration - mCurrentSlot.getPlayheadTime());

			if (t >= 0) {
				rest = new Integer(t);
			}
		}
		return rest;
	}

	// tell FreeWheel the content video is playing

	public void setContentVideoStatusPlaying() {
		JalvilixDebuger.d(TAG, ("setContentVideoStatusPlaying"));
		if (adContext != null)
			adContext.setVideoState(adConstants.VIDEO_STATE_PLAYING());
	}

	// tell FreeWheel the content video is paused

	public void setContentVideoStatusPause() {
		JalvilixDebuger.d(TAG, ("setContentVideoStatusPause"));
		if (adContext != null)
			adContext.setVideoState(adConstants.VIDEO_STATE_PAUSED());
	}

	// tell FreeWheel the content video is complete
	// this only for post roll
	public void setContentVideoStatusComplete(MediaPlayer p) {
		JalvilixDebuger.d(TAG, ("setContentVideoStatusComplete"));

		m_content_video_completed_flag = true;
		if (adContext != null) {
			adContext.setVideoState(adConstants.VIDEO_STATE_COMPLETED());

			m_current_status = STATUS_AFTER_CONTENT_VIDEO_PLAY;
			// check if there is post roll ?
			if (m_postroll_manager.hasNext()) {
				JalvilixDebuger.d(TAG, "There are post roll");
				start_play_ad(m_postroll_manager);
			} else {
				JalvilixDebuger.d(TAG, "There is not post roll");
				// no post roll

				player.onCompletePostAD(p);
			}
		} else
			player.onCompletePostAD(p);	

	}

	/**
	 * Pauses both the video state and the activity state; onActivityResume below restores only the
	 * activity state.
	 */
	public void onActivityPause() {
		if (adContext != null) {
			JalvilixDebuger.d(TAG, ("onActivityPause"));
			adContext.setVideoState(adConstants.VIDEO_STATE_PAUSED());
			adContext.setActivityState(adContext.getConstants()
					.ACTIVITY_STATE_PAUSE());
		}
	}

	public void onActivityResume() {
		if (adContext != null) {
			JalvilixDebuger.d(TAG, ("onActivityResume"));
			adContext.setActivityState(adContext.getConstants()
					.ACTIVITY_STATE_RESUME());
		}
	}

	/**
	 * Plays the manager's current slot: records the content position so it can be restored,
	 * reports start to the tracker with the duration truncated to int, and flags ad mode. A null
	 * slot falls back to end_play_ad.
	 */
	public void start_play_ad(MidOverlayRollSlotsManager manager) {
		ISlot slot = manager.getCurrentOne();
		if (slot != null) {
			if (player != null)
				player.recordCurrentPlayPosition();
			mSlotDuration = slot.getTotalDuration();
			track_manager.adVideoStart((int) mSlotDuration,
					manager.getSlotType());
			mCurrentSlotType = manager.getSlotType();
			JalvilixDebuger.d(TAG, "Get duration:" + mSlotDuration);
			slot.play();
			mCurrentSlot = slot;

			// flag that an ad is playing
			ad_player = true;

		} else {
			// just continue play
			Log.e(TAG, "error ? get null slot");
			end_play_ad();
		}

	}
	/**
	 * Same sequence as the mid/overlay variant, but reads the slot through getCurrentSlot.
	 */
	public void start_play_ad(PrePostRollSlotsManager manager) {
		ISlot slot = manager.getCurrentSlot();
		if (slot != null) {
			if (player != null)
				player.recordCurrentPlayPosition();
			
			mSlotDuration = slot.getTotalDuration();
			track_manager.adVideoStart((int) mSlotDuration,
					manager.getSlotType());
			
			mCurrentSlotType = manager.getSlotType();  //0 for pre, 3 for post

			slot.play();
			mCurrentSlot = slot;

			// flag that an ad is playing
			ad_player = true;

		} else {
			// just continue play
			Log.e(TAG, "error ? get null slot");
			end_play_ad();
		}
	}

	/**
	 * Leaves ad mode: finishes the content if it already completed (the post-roll case), otherwise
	 * lets the player resume.
	 */
	public void end_play_ad() {

		ad_player = false;
		if (m_content_video_completed_flag) {
			player.onCompletePostAD(null);
		} else {
			player.afterPlayAD();
		}

	}

	public boolean isPlayAD() {
		return ad_player;
	}

	/**
	 * Serializes the four managers in the fixed order pre, overlay, mid, post; recoverADInfo casts
	 * by that order. On an IOException it returns before saving either the bytes or the status.
	 */
	public void saveADInfo(Bundle outState) {
		JalvilixDebuger.d(TAG, "saveADInfo");
		SlotsManager[] saving_array = { m_preroll_manager, m_overlay_manager,
				m_midroll_manager, m_postroll_manager };
		// store the saving array into the outState
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			ObjectOutputStream oos = new ObjectOutputStream(bo);
			oos.writeObject(saving_array);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}

		outState.putByteArray("AD_MANAGER_AD_INFO", bo.toByteArray());
		outState.putInt("AD_MANAGER_AD_CURRENT_STATUS", m_current_status);
		JalvilixDebuger.d(TAG, "Save the ad roll");
	}

	/**
	 * Restores the status even when the byte array is missing, but replaces the managers only when
	 * the array has four entries and at least one current manager is null; deserialization and
	 * cast errors are printed and ignored.
	 */
	public void recoverADInfo(Parcelable saved_status) {
		JalvilixDebuger.d(TAG, "recoverADInfo");
		if (saved_status instanceof Bundle) {
			Bundle bundle = (Bundle) saved_status;

			m_current_status = bundle.getInt("AD_MANAGER_AD_CURRENT_STATUS");
			JalvilixDebuger.d(TAG, new StringBuffer(
					"The current status is loaded from saving:").append(
					m_current_status).toString());

			byte[] bo = bundle.getByteArray("AD_MANAGER_AD_INFO");

			if (bo == null) {
				Log.e(TAG,
						"AD_MANAGER_AD_INFO byte array is null, error may happen in saving!");
			} else {
				try {
					ByteArrayInputStream bi = new ByteArrayInputStream(bo);
					ObjectInputStream ois = new ObjectInputStream(bi);
					SlotsManager[] recovery_array = (SlotsManager[]) ois
							.readObject();
					if (recovery_array != null && recovery_array.length == 4) {
						// make sure player data is destoried
						if (m_preroll_manager == null
								|| m_overlay_manager == null
								|| m_midroll_manager == null
								|| m_postroll_manager == null) {
							JalvilixDebuger.d(TAG,
									"Recover the 4 slot manager and current status !");
							m_preroll_manager = (PrePostRollSlotsManager) recovery_array[0];
							m_overlay_manager = (MidOverlayRollSlotsManager) recovery_array[1];
							m_midroll_manager = (MidOverlayRollSlotsManager) recovery_array[2];
							m_postroll_manager = (PrePostRollSlotsManager) recovery_array[3];

						} else {
							JalvilixDebuger
									.d(TAG,
											"Althoug get the saved value, but the data is not destoried, so do not recover!");
						}
					} else {
						JalvilixDebuger.d(TAG, "Save the ad roll error !");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.e(TAG, "state is not the instance of Blundle!");
		}
	}

	/**
	 * Resets the status and all four managers only when reset on replay is enabled and every
	 * manager exists; the completed flag is cleared either way, so the next end_play_ad resumes
	 * rather than finishes.
	 */
	public void videoReplay() {
		if (mResetOnReplay && m_preroll_manager != null && m_overlay_manager != null
				&& m_midroll_manager != null && m_postroll_manager != null) {
			// back to the status before content video play
			m_current_status = STATUS_BEFORE_CONTENT_VIDEO_PLAY;
			m_preroll_manager.reset();
			m_overlay_manager.reset();
			m_midroll_manager.reset();
			m_postroll_manager.reset();

			JalvilixDebuger.d(TAG, "Rest All ad");
		} else {
			JalvilixDebuger.d(TAG, "Do not reset all ad");
		}
		m_content_video_completed_flag = false;
	}

	/**
	 * Replaces the tracker that start_play_ad, onSlotEnded and trackCurrentAD report to.
	 */
	public void setTrack(JalvilixTrackManager tracker) {
		track_manager = tracker;
	}

	/**
	 * Maps the auth name to a fixed value; unknown or null names leave it empty, which start
	 * treats as no _fw_ae. Only a call made before start fetches affects the request.
	 */
	public void setMvpAuthName(String authName) {

		mFw_ae_value = "";

		if ("DISH".equals(authName)) {
			mFw_ae_value = "d51f95cd19fecba66558f490554838ee";
		} else if ("AT&T U-verse".equals(authName)) {
			mFw_ae_value = "65db43f237832cbf0f299bd8f2bcf2ac";
		} else if ("U-verse".equals(authName)) {
			mFw_ae_value = "65db43f237832cbf0f299bd8f2bcf2ac";
		}
		JalvilixDebuger
				.d(TAG,
						"MD5 value:" + mFw_ae_value
								+ " provider:" + authName);

	}
	

	@Override
	public void onAdEvnet(int event, IEvent e) {
		JalvilixDebuger.d(TAG, "TESTEVENT onAdEvnet in manager");
		player.onAdEvent(event, e);
	}
}

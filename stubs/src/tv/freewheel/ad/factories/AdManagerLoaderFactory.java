/*
 * Stand-in for the FreeWheel AdManager SDK (ads; the SDK is not served and its ad manager is
 * downloaded from FreeWheel). Plain: the loader reports success at once, the ad manager makes ad
 * contexts that keep what the code sets, and a submitted request asks the ad server (the
 * setServer URL; stubs.player.PlayerAdSite here) for the slots of the site section and video
 * ("class position duration customId" lines), then completes on the main thread. A slot "plays"
 * for its duration on the main looper: a mid-roll asks the content to pause first and to resume
 * after its end, as the SDK does; every slot reports its end with its custom id.
 */
package tv.freewheel.ad.factories;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IAdManagerLoader;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;
import tv.freewheel.ad.interfaces.ISlot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * Ad managers here keep their settings in fields, fetch slots from the setServer URL as plain
 * "class position duration customId" lines on a new thread, post them with requestComplete to the
 * main looper, and time each slot with a main-looper callback instead of rendering an ad.
 */
public class AdManagerLoaderFactory {

	public static IAdManagerLoader getInstance(Context context) {
		return new IAdManagerLoader() {
			// The URL is ignored and success is reported at once, whereas the FreeWheel loader
			// downloads the ad manager from it.
			public void loadAdManager(String url, Handler handler) {
				Message message = handler.obtainMessage();
				Bundle data = new Bundle();
				data.putBoolean("success", true);
				message.setData(data);
				handler.sendMessage(message);
			}

			public IAdManager newAdManager() {
				return new AdManager();
			}
		};
	}

	static class AdManager implements IAdManager {
		Location location;
		String server;
		int networkId;

		public void setLocation(Location location) {
			this.location = location;
		}

		public void setServer(String server) {
			this.server = server;
		}

		public void setNetwork(int networkId) {
			this.networkId = networkId;
		}

		public IAdContext newContext() {
			AdContext context = new AdContext();
			context.manager = this;
			return context;
		}
	}

	static class Constants implements IConstants {
		public String CAPABILITY_SLOT_TEMPLATE() { return "supportsSlotTemplate"; }
		public int CAPABILITY_STATUS_ON() { return 1; }
		public String EVENT_REQUEST_COMPLETE() { return "requestComplete"; }
		public String EVENT_AD_LOADED() { return "adLoaded"; }
		public String EVENT_TYPE_CLICK() { return "click"; }
		public String EVENT_AD_COMPLETE() { return "complete"; }
		public String EVENT_AD_STARTED() { return "defaultImpression"; }
		public String EVENT_USER_ACTION_NOTIFIED() { return "userActionNotified"; }
		public String EVENT_AD_ACCEPT_INVITATION() { return "acceptInvitation"; }
		public String EVENT_SLOT_STARTED() { return "slotStarted"; }
		public String EVENT_SLOT_ENDED() { return "slotEnded"; }
		public String EVENT_AD_CLICK() { return "defaultClick"; }
		public String EVENT_REQUEST_CONTENT_VIDEO_PAUSE() { return "requestContentVideoPause"; }
		public String EVENT_REQUEST_CONTENT_VIDEO_RESUME() { return "requestContentVideoResume"; }
		public int TIME_POSITION_CLASS_PREROLL() { return 1; }
		public int TIME_POSITION_CLASS_MIDROLL() { return 2; }
		public int TIME_POSITION_CLASS_POSTROLL() { return 3; }
		public int TIME_POSITION_CLASS_OVERLAY() { return 4; }
		public int VIDEO_STATE_PLAYING() { return 1; }
		public int VIDEO_STATE_PAUSED() { return 2; }
		public int VIDEO_STATE_COMPLETED() { return 3; }
		public int ACTIVITY_STATE_PAUSE() { return 1; }
		public int ACTIVITY_STATE_RESUME() { return 2; }
	}

	static class AdContext implements IAdContext {
		final IConstants constants = new Constants();
		final HashMap<String, List<IEventListener>> listeners = new HashMap<String, List<IEventListener>>();
		final Properties keyValues = new Properties();
		Activity activity;
		String profile;
		String siteSection;
		String videoAsset;
		double videoDuration;
		SurfaceView display;
		int videoState;
		int activityState;
		AdManager manager;
		final List<Slot> slots = new ArrayList<Slot>();
		final Handler main = new Handler(Looper.getMainLooper());

		public void setActivity(Activity activity) { this.activity = activity; }
		public IConstants getConstants() { return constants; }
		public void setProfile(String profile, String a, String b, String c) { this.profile = profile; }
		/**
		 * Visitor, header and capability settings are dropped, and key-values are stored but never
		 * sent, so none of them shapes the request as in the SDK.
		 */
		public void setVisitor(String customId, String ip, int bandwidth, String source) { }
		public void setVisitorHttpHeader(String name, String value) { }
		public void setCapability(String capability, int status) { }
		public void addKeyValue(String key, String value) { keyValues.setProperty(key, value); }
		public void setSiteSection(String customId, int random, int networkId, int idType, int fallbackId) { siteSection = customId; }

		public void setVideoAsset(String customId, double duration, String location, boolean autoPlay, int random, int networkId, int idType, int fallbackId) {
			videoAsset = customId;
			videoDuration = duration;
		}

		public void addEventListener(String eventName, IEventListener listener) {
			if (!listeners.containsKey(eventName)) {
				listeners.put(eventName, new ArrayList<IEventListener>());
			}
			listeners.get(eventName).add(listener);
		}

		public void submitRequest(final double timeoutSeconds) {
			new Thread(new Runnable() {
				public void run() {
					final List<Slot> answer = new ArrayList<Slot>();
					boolean success = true;
					try {
						// Only network, profile, site section, asset and whole-second duration are
						// sent; the timeout covers reads, not connecting, and a malformed line
						// ends the read with success false yet keeps the slots parsed before it.
						java.net.URLConnection connection = new java.net.URL(manager.server + "?nw=" + manager.networkId + "&prof="
								+ java.net.URLEncoder.encode(String.valueOf(profile), "UTF-8") + "&csid=" + java.net.URLEncoder.encode(String.valueOf(siteSection), "UTF-8")
								+ "&caid=" + java.net.URLEncoder.encode(String.valueOf(videoAsset), "UTF-8") + "&vdur=" + (int) videoDuration).openConnection();
						connection.setReadTimeout((int) (timeoutSeconds * 1000));
						java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(connection.getInputStream(), "UTF-8"));
						for (String line = in.readLine(); line != null; line = in.readLine()) {
							String[] parts = line.trim().split(" ");
							if (parts.length == 4) {
								answer.add(new Slot(AdContext.this, parts[0], Double.parseDouble(parts[1]), Double.parseDouble(parts[2]), parts[3]));
							}
						}
						in.close();
					} catch (Exception e) {
						success = false;
					}
					final boolean done = success;
					main.post(new Runnable() {
						public void run() {
							slots.clear();
							slots.addAll(answer);
							dispatch(constants.EVENT_REQUEST_COMPLETE(), done, null);
						}
					});
				}
			}).start();
		}

		void dispatch(final String type) {
			dispatch(type, true, null);
		}

		void dispatch(final String type, boolean success, String customId) {
			final HashMap<String, Object> data = new HashMap<String, Object>();
			data.put("success", Boolean.valueOf(success));
			if (customId != null) {
				data.put("customId", customId);
			}
			IEvent event = new IEvent() {
				public HashMap<String, Object> getData() { return data; }
			};
			if (listeners.containsKey(type)) {
				for (IEventListener listener : new ArrayList<IEventListener>(listeners.get(type))) {
					listener.run(event);
				}
			}
		}

		public List<ISlot> getSlotsByTimePositionClass(int timePositionClass) {
			List<ISlot> found = new ArrayList<ISlot>();
			for (Slot slot : slots) {
				if (slot.timePositionClass == timePositionClass) {
					found.add(slot);
				}
			}
			return found;
		}

		public void registerVideoDisplay(SurfaceView view) { display = view; }
		public void setVideoState(int state) { videoState = state; }
		public void setActivityState(int state) { activityState = state; }
	}

	/** One ad slot of a request; it plays for its duration on the main looper. */
	static class Slot implements ISlot, Runnable {
		final AdContext context;
		final int timePositionClass;
		final double timePosition;
		final double duration;
		final String customId;
		long started = -1;

		Slot(AdContext context, String kind, double timePosition, double duration, String customId) {
			IConstants c = context.constants;
			this.context = context;
			this.timePositionClass = kind.equals("preroll") ? c.TIME_POSITION_CLASS_PREROLL() : kind.equals("midroll") ? c.TIME_POSITION_CLASS_MIDROLL()
					: kind.equals("postroll") ? c.TIME_POSITION_CLASS_POSTROLL() : c.TIME_POSITION_CLASS_OVERLAY();
			this.timePosition = timePosition;
			this.duration = duration;
			this.customId = customId;
		}

		public double getTimePosition() { return timePosition; }
		public String getCustomId() { return customId; }
		public double getTotalDuration() { return duration; }

		public double getPlayheadTime() {
			return started < 0 ? 0 : Math.min(duration, (android.os.SystemClock.uptimeMillis() - started) / 1000.0);
		}

		/**
		 * Only slot start and end and content pause and resume are dispatched; ad events such as
		 * defaultImpression or complete never fire, and nothing is drawn on the registered
		 * display.
		 */
		public void play() {
			if (timePositionClass == context.constants.TIME_POSITION_CLASS_MIDROLL()) {
				context.dispatch(context.constants.EVENT_REQUEST_CONTENT_VIDEO_PAUSE());
			}
			started = android.os.SystemClock.uptimeMillis();
			context.dispatch(context.constants.EVENT_SLOT_STARTED(), true, customId);
			context.main.postDelayed(this, (long) (duration * 1000));
		}

		public void stop() {
			if (started >= 0) {
				context.main.removeCallbacks(this);
				run();
			}
		}

		public void run() {
			started = -1;
			context.dispatch(context.constants.EVENT_SLOT_ENDED(), true, customId);
			if (timePositionClass == context.constants.TIME_POSITION_CLASS_MIDROLL()) {
				context.dispatch(context.constants.EVENT_REQUEST_CONTENT_VIDEO_RESUME());
			}
		}
	}
}

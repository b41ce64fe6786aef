package com.lanvalor.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvalor.sdk.model.AssetManager;
import com.lanvalor.sdk.model.PlacementDataManager;
import com.lanvalor.sdk.model.TemplateManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.server.StubServers;

/**
 * Drives the ad SDK under Robolectric: started services are only recorded there, so each one is run by hand (the
 * SDK's IntentServices in the order they are started), and the SDK's singletons are cleared so every test starts
 * as a fresh process would (Robolectric keeps static state between tests).
 */
public final class AdSdkTestSupport {

	public static final String APP_ID = "00000000-0000-0000-0000-000000000000";

	private AdSdkTestSupport() {
	}

	/** Forgets the SDK's process-wide state (singletons, config, test devices, local broadcast receivers). */
	public static void reset() throws Exception {
		clear(YMSdk.class, "instance");
		clear(PlacementDataManager.class, "instance");
		clear(TemplateManager.class, "instance");
		clear(AssetManager.class, "instance");
		clear(TemplateStorage.class, "instance");
		clear(DisplaySettings.class, "instance");
		clear(LocalBroadcastManager.class, "mInstance");
		AdConfigParser.adsRate = 1.0;
		AdConfigParser.maxVertScrollTrackCount = 0;
		AdConfigParser.formatTemplates.clear();
		clearCollection(TestPlacementRotator.class, "testDeviceIds");
		clearCollection(TestPlacementRotator.class, "placementCounts");
	}

	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	private static void clearCollection(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		Object value = field.get(null);
		if (value instanceof java.util.Map) {
			((java.util.Map<?, ?>) value).clear();
		} else {
			((java.util.Collection<?>) value).clear();
		}
	}

	/** Starts the stand-in servers and the SDK, and runs its initialisation and configuration services. */
	public static void initialize(String appId) throws Exception {
		StubServers.start();
		StubServers.clearRequests();
		reset();
		YMSdk.initialize(RuntimeEnvironment.getApplication(), appId);
		runServicesUntil("the configuration", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return requests("/sdk/data/3.0/android/").size() > 0;
			}
		});
		runServicesFor(200);
	}

	/** Runs the main looper and every service the SDK starts until the condition holds (20 s at most). */
	public static void runServicesUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			step();
		}
	}

	public static void runServicesFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			step();
		} while (System.currentTimeMillis() < end);
	}

	@SuppressWarnings("unchecked")
	private static void step() throws Exception {
		ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
			Class<? extends android.app.IntentService> service =
					(Class<? extends android.app.IntentService>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildIntentService(service, intent).create().handleIntent();
			ShadowLooper.idleMainLooper();
		}
		Thread.sleep(10);
	}

	/** Recorded requests to the ad servers whose path contains the text. */
	public static List<StubServers.Request> requests(String pathPart) {
		List<StubServers.Request> found = new ArrayList<StubServers.Request>();
		for (StubServers.Request request : new ArrayList<StubServers.Request>(StubServers.requests())) {
			if (request.host.contains("adnetwork.example") && request.path.contains(pathPart)) {
				found.add(request);
			}
		}
		return found;
	}

	/** The texts of the visible TextViews under the view, in layout order. */
	public static List<String> texts(View view, List<String> out) {
		if (view.getVisibility() == View.VISIBLE) {
			if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
				out.add(((TextView) view).getText().toString().trim());
			}
			for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	/** Records the listener's calls. */
	public static class Listener implements YMPlacementListener {
		public String result;

		@Override
		public void adDisplayed() {
			result = "displayed";
		}

		@Override
		public void adDisplayFailed(YMException e) {
			result = e.getLocalizedMessage();
		}

		@Override
		public void adLeavesApp() {
		}
	}

	/** An Activity showing the view at the top of a ScrollView (a page below it), as an article shows its ad. */
	public static Activity showInActivity(View view) {
		Activity activity = (Activity) view.getContext();
		ScrollView scroller = new ScrollView(activity);
		LinearLayout column = new LinearLayout(activity);
		column.setOrientation(LinearLayout.VERTICAL);
		column.addView(view);
		column.addView(new View(activity), new LinearLayout.LayoutParams(100, 3000));
		scroller.addView(column);
		activity.setContentView(scroller);
		return activity;
	}

	/** Builds the placement the way an app does, shows it and runs the SDK until the listener has been told. */
	public static YMPlacementView show(String placementId, final Listener listener) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
		YMPlacementView view = new YMPlacementView.Builder(activity).placementId(placementId).listener(listener).build();
		showInActivity(view);
		runServicesUntil("placement " + placementId, new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return listener.result != null;
			}
		});
		runServicesFor(300);
		return view;
	}

	/** Draws the window (view events and positions are reported while drawing) and runs what that starts. */
	public static void draw(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		runServicesFor(300);
	}

	/** The first view of the type under the view, or null. */
	public static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}

package com.dallalor.android.source;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StubServers;

/**
 * Helpers shared by the app's tests and the start command: the stand-in servers, waiting for the app's background
 * tasks (AsyncTask results arrive through the main looper), and reading what a screen shows.
 */
final class AppTestSupport {

	private AppTestSupport() {
	}

	static void startServers() {
		StubServers.start();
		freshGlide();
	}

	/**
	 * Gives Glide a new engine. Robolectric drops the main looper's messages when a test ends, so a picture load an
	 * earlier test left in flight never completes, and a later load of the same picture joins it and waits for ever.
	 */
	static void freshGlide() {
		try {
			Method tearDown = Glide.class.getDeclaredMethod("tearDown");
			tearDown.setAccessible(true);
			tearDown.invoke(null);
			// loads with the application's context go through one RequestManager that keeps the Glide it was made with
			Field applicationManager = RequestManagerRetriever.class.getDeclaredField("applicationManager");
			applicationManager.setAccessible(true);
			applicationManager.set(RequestManagerRetriever.get(), null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper until the condition holds (background tasks run on real threads meanwhile). */
	static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 90000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Waits for the activity to start another one and returns that Intent. */
	static Intent nextStartedActivity(final Activity activity) throws Exception {
		final Intent[] found = new Intent[1];
		waitUntil("an activity started by " + activity.getClass().getSimpleName(), new Callable<Boolean>() {
			@Override
			public Boolean call() {
				found[0] = Shadows.shadowOf(activity).getNextStartedActivity();
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** The texts of the visible TextViews under the view, in layout order. */
	static void visibleTexts(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				out.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				visibleTexts(group.getChildAt(i), out);
			}
		}
	}

	static void idleFor(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
		SystemClock.sleep(0);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}
}

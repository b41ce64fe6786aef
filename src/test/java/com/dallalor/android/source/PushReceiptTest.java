/*
 * Checks that incoming push messages become notifications that lead back into the app. A Parse
 * push arrives as a broadcast limited to the app's own package, and a OneSignal message is handed
 * to OneSignalNotificationExtender as an intent service. Either path must leave exactly one
 * notification in the shadow NotificationManager. open fires that notification's content intent,
 * follows the splash screen through SettingsActivityTest.splashTo and returns the MainActivity
 * intent, whose extras each test compares with the message's fields.
 */
package com.dallalor.android.source;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push receipt: a Parse push and a OneSignal message are shown as notifications, and a tap opens the splash screen
 * with the message, which then opens the home screen on the story or module the message names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiptTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Notification onlyNotification() {
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		// Exactly one notification must be present, so each test starts with none and posts a
		// single message.
		assertEquals(1, shown.size());
		return shown.get(0);
	}

	/** Taps the notification and returns the screen the splash screen then opens. */
	private Intent open(Notification shown) throws Exception {
		shown.contentIntent.send();
		// Idling the main looper after send runs the work the send queued, before the started
		// activity is read.
		ShadowLooper.idleMainLooper();
		Intent splash = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
		Intent home = SettingsActivityTest.splashTo(splash);
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		return home;
	}

	/** Hands the message to the app's OneSignal extender service, as the SDK does on receipt. */
	private Notification receiveOneSignal(JSONObject message) {
		// create then handleIntent runs the service's intent handling on the test thread, so the
		// notification exists by the time onlyNotification looks.
		Robolectric.buildIntentService(OneSignalNotificationExtender.class, new Intent("com.onesignal.NotificationExtender")
				.putExtra("json_payload", message.toString())).create().handleIntent();
		return onlyNotification();
	}

	@Test
	public void parsePushIsShownAndOpensItsStory() throws Exception {
		// The message data travels as a JSON string under com.parse.Data, with alert, sid and st
		// fields.
		app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("com.parse.Data", new JSONObject().put("alert", "Cold front brings first snow")
						.put("sid", "1004").put("st", "Cold front brings first snow of the season").toString()));
		ShadowLooper.idleMainLooper();
		Notification shown = onlyNotification();
		assertEquals(R.drawable.ic_notification_icon_white, shown.getSmallIcon().getResId());
		Intent home = open(shown);
		assertEquals("1004", home.getStringExtra("sid"));
		assertEquals("Cold front brings first snow of the season", home.getStringExtra("st"));
	}

	@Test
	public void oneSignalMessageWithSoundGetsTheAppIconsAndOpensItsModule() throws Exception {
		Notification shown = receiveOneSignal(new JSONObject().put("title", "Final Score").put("alert", "Aggies win")
				.put("sound", "nil").put("custom", new JSONObject().put("i", "m-1")
						.put("a", new JSONObject().put("mn", "Aggie Scores"))));
		assertEquals(R.drawable.ic_notification_icon_white, shown.getSmallIcon().getResId());
		assertNotNull(shown.getLargeIcon());
		Intent home = open(shown);
		// A message naming a module carries mn through to the home screen, with no sid extra.
		assertEquals("Aggie Scores", home.getStringExtra("mn"));
		assertFalse(home.hasExtra("sid"));
	}

	@Test
	public void oneSignalMessageWithoutSoundIsShownAsSentAndOpensItsStory() throws Exception {
		Notification shown = receiveOneSignal(new JSONObject().put("title", "Breaking News").put("alert", "Council vote")
				.put("custom", new JSONObject().put("i", "m-2")
						.put("a", new JSONObject().put("sid", "1001").put("st", "City council approves new park budget"))));
		// With no sound key, the small icon is the application's own icon rather than the white
		// notification icon the other two cases get.
		assertEquals(app.getApplicationInfo().icon, shown.getSmallIcon().getResId());
		Intent home = open(shown);
		assertEquals("1001", home.getStringExtra("sid"));
		assertEquals("City council approves new park budget", home.getStringExtra("st"));
	}
}

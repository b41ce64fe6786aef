package com.dallalor.android.source;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lanvalor.sdk.YMSdk;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.parse.Parse;

import org.json.JSONObject;

/**
 * The app's Application. It opens the one database every screen and task shares, makes the
 * analytics tracker, and starts the native-ad SDK and the two push services before any screen
 * is created.
 */
public class MainAppDelegate extends Application {

	private static SetupDataSource dataSource;
	private static Tracker gaTracker;

	@Override
	public void onCreate() {
		super.onCreate();

		dataSource = new SetupDataSource(getApplicationContext());
		dataSource.open();

		gaTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));

		YMSdk.initialize(getApplicationContext(), getString(R.string.ym_app_id));

		// A tapped OneSignal message opens the splash screen, which reads these extras once the
		// setup is loaded and then opens the story (sid, st) or the module (mn) it names.
		OneSignal.startInit(this)
			.setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {
				@Override
				public void notificationOpened(OSNotificationOpenResult result) {
					JSONObject data = result.notification.payload.additionalData;
					Intent intent = new Intent(getApplicationContext(), SplashScreen.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.putExtra("onesignaldata", "true");
					if (data != null) {
						if (data.has("sid")) intent.putExtra("sid", data.optString("sid"));
						if (data.has("st")) intent.putExtra("st", data.optString("st"));
						if (data.has("mn")) intent.putExtra("mn", data.optString("mn"));
					}
					startActivity(intent);
				}
			})
			.init();

		// PushParseBroadcastReceiver only gets Parse pushes once Parse is set up.
		Parse.initialize(new Parse.Configuration.Builder(this)
			.applicationId(getString(R.string.parse_app_id))
			.clientKey(getString(R.string.parse_client_key))
			.server(getString(R.string.parse_server))
			.build());
	}

	public static SetupDataSource getDataSource() {
		return dataSource;
	}

	public static Tracker getGaTracker() {
		return gaTracker;
	}
}

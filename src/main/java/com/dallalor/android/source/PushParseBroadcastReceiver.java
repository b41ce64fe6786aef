/*
 * Customizes Parse push notifications. Opening one tracks the open in Parse Analytics and starts
 * SplashScreen with the push extras in a new task that replaces any existing one. Each
 * notification uses the white small icon and the launcher large icon.
 */
package com.dallalor.android.source;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.parse.ParseAnalytics;
import com.parse.ParsePushBroadcastReceiver;

public class PushParseBroadcastReceiver extends ParsePushBroadcastReceiver {
    @Override
    protected void onPushOpen(Context context, Intent intent) {
        ParseAnalytics.trackAppOpenedInBackground(intent);
        Intent i = new Intent(context, SplashScreen.class);
        i.putExtras(intent.getExtras());
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(i);
    }

    @Override
    protected int getSmallIconId(Context context, Intent intent) {
        return R.drawable.ic_notification_icon_white;
    }

    @Override
    protected Bitmap getLargeIcon(Context context, Intent intent) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher);
    }

    @Override
    protected NotificationCompat.Builder getNotification(Context context, Intent intent) {

        NotificationCompat.Builder n = super.getNotification(context, intent);

        // A raw resource named push is looked up by name; 0 means it is not bundled, and then the
        // base builder is returned unchanged.
        int id = context.getResources().getIdentifier("push", "raw", context.getPackageName());

        if(id != 0 && n != null) {
            n.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + id));
            // DEFAULT_SOUND is left out of the defaults, so the custom sound set just above is
            // kept.
            n.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        }

        return n;
    }
}

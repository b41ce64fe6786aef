/*
 * Stand-in for OneSignal 3.x's receiver of a tapped message (see OneSignal.java for why): hands the message to the
 * handler given to OneSignal.startInit.
 */
package com.onesignal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationOpenedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (OneSignal.notificationOpenedHandler == null) {
            return;
        }
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        try {
            result.notification.payload = new OSNotificationPayload(new JSONObject(intent.getStringExtra("json_payload")));
        } catch (JSONException e) {
            return;
        }
        OneSignal.notificationOpenedHandler.notificationOpened(result);
    }
}

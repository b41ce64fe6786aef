/*
 * Stand-in for OneSignal 3.x's NotificationExtenderService (see OneSignal.java for why). Started with the action
 * com.onesignal.NotificationExtender and the message bundle as the JSON string extra "json_payload" (see
 * OSNotificationPayload). onNotificationProcessing decides: returning false shows the message as it is; returning
 * true shows it only through displayNotification (with the subclass's extender). The shown notification's tap
 * reaches OneSignal's opened handler through NotificationOpenedReceiver.
 */
package com.onesignal;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class NotificationExtenderService extends IntentService {

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    private String bundle;
    private OSNotificationReceivedResult result;

    public NotificationExtenderService() {
        super("NotificationExtenderService");
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    protected void onHandleIntent(Intent intent) {
        bundle = intent.getStringExtra("json_payload");
        result = new OSNotificationReceivedResult();
        try {
            result.payload = new OSNotificationPayload(new JSONObject(bundle));
        } catch (JSONException e) {
            return;
        }
        if (!onNotificationProcessing(result)) {
            displayNotification(new OverrideSettings());
        }
    }

    public void displayNotification(OverrideSettings overrideSettings) {
        Intent open = new Intent(this, NotificationOpenedReceiver.class).putExtra("json_payload", bundle);
        int id = result.payload.notificationID.hashCode();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(result.payload.title)
                .setContentText(result.payload.body)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(this, id, open,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (overrideSettings.extender != null) {
            builder = overrideSettings.extender.extend(builder);
        }
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }
}

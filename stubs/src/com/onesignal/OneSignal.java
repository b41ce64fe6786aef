/*
 * Stand-in for the OneSignal push SDK 3.x (com.onesignal.OneSignal). The served 3.16.1 AAR cannot run its path under
 * Robolectric: without a push token the device never registers with OneSignal's server, so getTags never calls back.
 * Plain stand-in: tags are kept in the app's private preferences and getTags answers on a background thread (null
 * when no tag is set); a message handed to NotificationExtenderService is shown as a notification whose tap
 * (NotificationOpenedReceiver) reaches the handler given to startInit.
 */
package com.onesignal;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.Map;

public class OneSignal {

    public interface GetTagsHandler {
        void tagsAvailable(JSONObject tags);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class Builder {
        private final Context context;
        private NotificationOpenedHandler openedHandler;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public void init() {
            appContext = context;
            notificationOpenedHandler = openedHandler;
        }
    }

    static Context appContext;
    static NotificationOpenedHandler notificationOpenedHandler;

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    private static SharedPreferences tags() {
        return appContext.getSharedPreferences("onesignal_tags", Context.MODE_PRIVATE);
    }

    public static void sendTag(String key, String value) {
        tags().edit().putString(key, value).apply();
    }

    public static void deleteTag(String key) {
        tags().edit().remove(key).apply();
    }

    public static void getTags(final GetTagsHandler handler) {
        final Map<String, ?> all = tags().getAll();
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.tagsAvailable(all.isEmpty() ? null : new JSONObject(all));
            }
        }).start();
    }
}

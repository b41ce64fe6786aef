/*
 * Stand-in for OneSignal 3.x's message payload (see OneSignal.java for why). Read from the message bundle as JSON:
 * "title", "alert" (the text), "sound" (absent: null) and "custom": {"i": id, "a": {additional data}}.
 */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {

    public String notificationID;
    public String title;
    public String body;
    public String sound;
    public JSONObject additionalData;

    OSNotificationPayload(JSONObject bundle) {
        JSONObject custom = bundle.optJSONObject("custom");
        notificationID = custom == null ? "" : custom.optString("i");
        title = bundle.optString("title");
        body = bundle.optString("alert");
        sound = bundle.has("sound") ? bundle.optString("sound") : null;
        additionalData = custom == null ? null : custom.optJSONObject("a");
    }
}

package com.dallalor.android.source;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationReceivedResult;

/**
 * Customises a notification only when its payload carries a sound value. Otherwise OneSignal's
 * default handling is left alone.
 */
public class OneSignalNotificationExtender extends NotificationExtenderService {

    @Override
    protected boolean onNotificationProcessing(final OSNotificationReceivedResult receivedResult) {

        OverrideSettings overrideSettings = new OverrideSettings();

        if(receivedResult.payload.sound != null) { //if there is a valid value for the sound key, the function will return true

            overrideSettings.extender = new NotificationCompat.Extender() {

                @Override
                public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {

                    builder.setSmallIcon(R.drawable.ic_notification_icon_white);
                    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));

                    // "nil" clears the sound for this notification only. "push" uses the
                    // bundled raw sound named push when it exists. Any other value keeps the
                    // builder's sound.
                    if(receivedResult.payload.sound.equals("nil")) {
                        builder.setSound(null);
                    } else if(receivedResult.payload.sound.equals("push")) {
                        int resourceId;
                        resourceId = getBaseContext().getResources().getIdentifier("push", "raw", getBaseContext().getPackageName());
                        // getIdentifier returns 0 when no such resource exists, and then the sound
                        // is left unset here.
                        if(resourceId != 0) {
                            builder = builder.setSound(Uri.parse("android.resource://" + getBaseContext().getPackageName() + "/" + resourceId));
                        }
                    }

                    return builder;
                }
            };
        }

        // Return true if we're modifying the notification, false otherwise.
        if(receivedResult.payload.sound != null) {
            displayNotification(overrideSettings);
            return true;
        } else {
            return false;
        }
    }

}

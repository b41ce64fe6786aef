/*
 * Stand-in for OneSignal 3.x's shown message (see OneSignal.java for why).
 */
package com.onesignal;

public class OSNotification {

    public OSNotificationPayload payload;
}

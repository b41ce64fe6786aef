/*
 * Stand-in for OneSignal 3.x's received-message result (see OneSignal.java for why).
 */
package com.onesignal;

public class OSNotificationReceivedResult {

    public OSNotificationPayload payload;
}

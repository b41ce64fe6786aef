/*
 * Stand-in for OneSignal 3.x's opened-message result (see OneSignal.java for why).
 */
package com.onesignal;

public class OSNotificationOpenResult {

    public OSNotification notification;
}

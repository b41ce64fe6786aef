/*
 * Stand-in for the Quantcast measurement SDK's client (com.quantcast.measurement.service.QuantcastClient), which is
 * not served. It sends nothing; it only counts the activities between activityStart and activityStop.
 */
package com.quantcast.measurement.service;

import android.app.Activity;

public class QuantcastClient {

    private static int activeActivities;

    public static void activityStart(Activity activity, String apiKey, String userId, String[] labels) {
        activeActivities++;
    }

    public static void activityStop() {
        if (activeActivities > 0) {
            activeActivities--;
        }
    }

    public static boolean isSessionActive() {
        return activeActivities > 0;
    }
}

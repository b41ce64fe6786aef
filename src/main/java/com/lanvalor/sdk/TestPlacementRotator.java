/*
 * Hands out fixed test placement ids in rotation for each caller placement id, and keeps a set of
 * device ids that mark the current device as a test device. getNextTestPlacementId reads a
 * per-placement counter through getPlacementIndex, maps it to one of thirteen ids and stores the
 * next counter value. As a result, repeated calls for one placement cycle through all thirteen ids
 * in order.
 */
package com.lanvalor.sdk;

import android.provider.Settings;

import com.lanvalor.sdk.util.YMLogger;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Get a different test placement Id each time and keep track for future calls.
 */
public class TestPlacementRotator {
    /**
     * Maps each placement id to the counter read on its next call. Once a placement has been seen,
     * its counter stays between 1 and 13.
     */
    private static volatile HashMap<String, Integer> placementCounts = new HashMap<String, Integer>();
    private static volatile HashSet<String> testDeviceIds = new HashSet<String>();

    public static String getNextTestPlacementId(String placementId) {
        String testPlacementId = "";
        // Trace: the first call reads 0, gives index 0 and stores 1. The thirteenth call reads 12
        // and stores 13. The fourteenth reads 13, and 13 % 13 is 0, so the cycle restarts.
        int placementIndex = getPlacementIndex(placementId) % 13;

        switch (placementIndex) {
            case 0:
                testPlacementId = "1300620819170704066";
                break;
            case 1:
                testPlacementId = "1347876423278639241";
                break;
            case 2:
                testPlacementId = "1347877297237375114";
                break;
            case 3:
                testPlacementId = "1347878466785491083";
                break;
            case 4:
                testPlacementId = "1348446151906801893";
                break;
            case 5:
                testPlacementId = "1300612765570153148";
                break;
            case 6:
                testPlacementId = "1300623757624589003";
                break;
            case 7:
                testPlacementId = "1300636391983921875";
                break;
            case 8:
                testPlacementId = "1300637378475834068";
                break;
            case 9:
                testPlacementId = "1300640789627779802";
                break;
            case 10:
                testPlacementId = "1347784747000380169";
                break;
            case 11:
                testPlacementId = "1349119198842173795";
                break;
            case 12:
                testPlacementId = "1300645173472377585";
                break;
            // Counters start at 0 and are only ever set to 1 through 13, so the index is always 0
            // to 12 and this branch is not reached.
            default:
                YMLogger.w("YMDebug", "Unable to get next debug placement Id, This should never occur");
                break;
        }

        placementCounts.put(placementId, (placementIndex + 1));
        return testPlacementId;
    }

    /**
     * Seeds an unseen placement with 0, so the first id returned for any placement is the case 0
     * id.
     */
    private static int getPlacementIndex(String placementId) {
        if (!placementCounts.containsKey(placementId)) {
            placementCounts.put(placementId, 0);
        }

        return placementCounts.get(placementId);
    }

    public static void addTestDeviceId(String deviceId) {
        testDeviceIds.add(deviceId);
    }

    /**
     * Compares this device's ANDROID_ID against ids registered through addTestDeviceId.
     * YMSdk.getAppContext() must return a context here, because its content resolver is read.
     */
    public static boolean isTestDevice() {
        String deviceId = Settings.Secure.getString(YMSdk.getAppContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return testDeviceIds.contains(deviceId);
    }
}

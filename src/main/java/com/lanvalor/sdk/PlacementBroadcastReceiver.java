/*
 * Carries placement results within the app through LocalBroadcastManager. The static broadcast
 * methods pack a PlacementData or an error into an Intent under fixed action and extra keys. A
 * registered instance of this receiver unpacks them in onReceive and hands them to its Callback.
 * The action and extra strings in the senders must match those in onReceive exactly, or nothing
 * receives the broadcast. onReceive also decodes a wrapper action that carries header data, footer
 * data and a listener id.
 */
package com.lanvalor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvalor.sdk.util.UniqueId;

public class PlacementBroadcastReceiver extends BroadcastReceiver {

    public interface Callback {
        void onPlacementData(PlacementData standardPlacement);
        void onWrapperData(PlacementData headerData, PlacementData footerData, UniqueId listenerId);
        void onPlacementError(String placementId, String errorCode);
    }

    /**
     * May be null, in which case every intent this receiver gets is ignored.
     */
    private Callback listener;

    public PlacementBroadcastReceiver(Callback listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Actions with no matching case fall through the switch and are ignored. A missing extra
        // reaches the callback as null and does not fail here.
        switch (intent.getAction()) {
            case "com.lanvalor.sdk.action.WRAPPER_DATA_RECEIVED":
                if (listener != null) {
                    // Fetch the data.
                    PlacementData headerData =
                            (PlacementData) intent.getParcelableExtra("com.lanvalor.sdk.extra.WRAPPER_HEADER_DATA");
                    PlacementData footerData =
                            (PlacementData) intent.getParcelableExtra("com.lanvalor.sdk.extra.WRAPPER_FOOTER_DATA");

                    UniqueId listenerId = intent.getParcelableExtra("com.lanvalor.sdk.extra.WRAPPER_LISTENER_ID");
                    listener.onWrapperData(headerData, footerData, listenerId);
                }

                break;

            case "com.lanvalor.sdk.action.PLACEMENT_DATA_RECEIVED":
                if (listener != null) {
                    // Fetch the data.
                    PlacementData standardPlacement = intent.getParcelableExtra("com.lanvalor.sdk.extra.PLACEMENT_DATA");
                    listener.onPlacementData(standardPlacement);
                }

                break;

            case "com.lanvalor.sdk.action.PLACEMENT_ERROR_RECEIVED":
                if (listener != null) {
                    String placementId = intent.getStringExtra("com.lanvalor.sdk.extra.PLACEMENT_ID");
                    String errorString = intent.getStringExtra("com.lanvalor.sdk.extra.PLACEMENT_ERROR_CODE");
                    listener.onPlacementError(placementId, errorString);
                }

                break;
        }
    }

    public static void broadcastPlacementData(Context context, PlacementData standardPlacement) {
        // A null context drops the broadcast without logging anything.
        if (context != null) {
            Intent placementIntent = new Intent("com.lanvalor.sdk.action.PLACEMENT_DATA_RECEIVED");
            placementIntent.putExtra("com.lanvalor.sdk.extra.PLACEMENT_DATA", standardPlacement);
            // Local broadcasts stay inside this app's process and reach only receivers registered
            // with the same LocalBroadcastManager.
            LocalBroadcastManager.getInstance(context).sendBroadcast(placementIntent);
        }
    }

    /**
     * Sends the placement id and the error code as two string extras under the keys read by the
     * PLACEMENT_ERROR_RECEIVED case.
     */
    public static void broadcastPlacementError(Context context, String placementId, String errorString) {
        if (context != null) {
            Intent placementIntent = new Intent("com.lanvalor.sdk.action.PLACEMENT_ERROR_RECEIVED");
            placementIntent.putExtra("com.lanvalor.sdk.extra.PLACEMENT_ID", placementId);
            placementIntent.putExtra("com.lanvalor.sdk.extra.PLACEMENT_ERROR_CODE", errorString);
            LocalBroadcastManager.getInstance(context).sendBroadcast(placementIntent);
        }
    }

}

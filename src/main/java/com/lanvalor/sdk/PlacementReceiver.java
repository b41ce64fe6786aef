/*
 * Broadcast receiver that reads a placement id and a template data string from intent extras and
 * passes both to one settable listener.
 */
package com.lanvalor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlacementReceiver extends BroadcastReceiver {

    public interface PlacementListener {
        public void onPlacementReceived(String placementId, String templateData);
    }

    PlacementListener listener = null;

    public void setListener(PlacementListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With no listener set, the broadcast is dropped; an absent extra reaches the listener as
        // null.
        if (listener != null) {
            String placementId = intent.getStringExtra("com.lanvalor.sdk.extra.PLACEMENT_ID");
            String templateData = intent.getStringExtra("com.lanvalor.sdk.extra.TEMPLATE_DATA");
            listener.onPlacementReceived(placementId, templateData);
        }
    }
}

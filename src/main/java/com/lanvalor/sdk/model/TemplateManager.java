/*
 * Singleton that asks TemplateDataService for a placement's template and passes the template
 * string from the TEMPLATE_DATA_RECEIVED broadcast to the listener stored for that placement ID.
 * requestTemplate stores at most one listener per ID and starts the service; onPlacementReceived
 * calls that listener and removes it. The receiver is registered only from the constructor, and
 * only if the SDK context is ready at that moment.
 */
package com.lanvalor.sdk.model;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvalor.sdk.PlacementReceiver;
import com.lanvalor.sdk.TemplateDataService;
import com.lanvalor.sdk.YMSdk;
import com.lanvalor.sdk.util.NullContext;
import com.lanvalor.sdk.util.YMLogger;

import java.util.HashMap;

public class TemplateManager implements PlacementReceiver.PlacementListener {
    private static final String TAG = "TemplateManager";

    /**
     * Created even when registration is skipped, but in that case it never gets this manager as
     * its listener.
     */
    private PlacementReceiver receiver;
    /**
     * One listener per placement ID, kept until its template arrives.
     */
    private HashMap<String, TemplateListener> templateListeners = new HashMap<String, TemplateListener>();

    // Singleton boilerplate
    private static TemplateManager instance = null;

    public static synchronized TemplateManager getInstance() {
        if (instance == null) {
            instance = new TemplateManager();
        }
        return instance;
    }

    private TemplateManager() {
        initialize();
    }

    private void initialize() {
        registerReceiver();
    }

    private void registerReceiver() {
        receiver = new PlacementReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanvalor.sdk.action.TEMPLATE_DATA_RECEIVED");
        Context context = YMSdk.getAppContext();
        // With no SDK context the receiver is neither registered nor linked to this manager.
        // Nothing in this class tries again, so onPlacementReceived is not reached through it.
        if (context instanceof NullContext){
            YMLogger.w(TAG, "YMSdk not initialized");
        } else {
            LocalBroadcastManager.getInstance(YMSdk.getAppContext()).registerReceiver(receiver, filter);
            receiver.setListener(this);
        }
    }

    /**
     * Returns early while a listener is waiting for the same ID, so a second request neither
     * replaces it nor sends again. With a null listener nothing is stored, so each such call sends
     * a new request whose reply onPlacementReceived ignores.
     */
    public void requestTemplate(Placement placement, TemplateListener listener) {
        if (templateListeners.containsKey(placement.getPlacementId())) {
            return;
        }

        if (listener != null) {
            templateListeners.put(placement.getPlacementId(), listener);
        }

        sendTemplateRequest(placement);
    }

    // Requests template data without registering a listener.
    public void requestTemplate(Placement placement) {
        requestTemplate(placement, null);
    }

    // 7 - REQUEST TEMPLATE DATA
    private void sendTemplateRequest(Placement placement) {
        YMLogger.i(TAG, "7 - Sending Template Data Request");

        Context context = YMSdk.getAppContext();
        // Everything the service needs goes in the intent extras; the Placement object itself is
        // not passed.
        Intent intent = new Intent(context, TemplateDataService.class);
        intent.putExtra("com.lanvalor.sdk.extra.PLACEMENT_ID", placement.getPlacementId());
        intent.putExtra("com.lanvalor.sdk.extra.CREATIVE_FORMAT_ID", placement.getCreativeFormatId());
        intent.putExtra("com.lanvalor.sdk.extra.CREATIVE_COUNT", placement.getAdvertisementCount());
        intent.putExtra("com.lanvalor.sdk.extra.LAYOUT_URL", placement.getLayoutDataUrl());
        intent.putExtra("com.lanvalor.sdk.extra.AB_TEST_ID", placement.getAbTestId());
        context.startService(intent);
    }

    // PlacementListener - When template data is received
    @Override
    public void onPlacementReceived(String placementId, String templateData) {
        // Replies for IDs with no stored listener are ignored. The listener is removed after one
        // call, so a later requestTemplate for the ID sends again.
        if (templateListeners.containsKey(placementId)) {
            // Send valid template data to PlacementViewCreator
            YMLogger.i(TAG, "9 - Sending Valid Template Data to PlacementViewCreator" +
                    " for placement ID - " + placementId);
            templateListeners.get(placementId).onTemplateReceived(templateData);
            templateListeners.remove(placementId);
        }
    }

    // TemplateListener
    public interface TemplateListener {
        void onTemplateReceived(String templateData);
    }
}

/*
 * Singleton that gets placement data by starting PlacementDataService with a list of IDs and
 * routes the results, which arrive as local broadcasts, back to callers. requestPlacement and
 * requestWrapperPlacementData both go through requestPlacementDataForWrapper, which filters the
 * IDs and starts the service. PlacementBroadcastReceiver then calls onPlacementData, onWrapperData
 * or onPlacementError. Shared maps hold listeners per placement ID, wrapper listeners per
 * container instance, and data that arrived before any listener. pendingRequests keeps a second
 * service start from going out for an ID still awaiting a reply.
 */
package com.lanvalor.sdk.model;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvalor.sdk.PlacementBroadcastReceiver;
import com.lanvalor.sdk.PlacementData;
import com.lanvalor.sdk.PlacementDataService;
import com.lanvalor.sdk.TestPlacementRotator;
import com.lanvalor.sdk.YMSdk;
import com.lanvalor.sdk.util.NullContext;
import com.lanvalor.sdk.util.UniqueId;
import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PlacementDataManager implements PlacementBroadcastReceiver.Callback {
    private static final String TAG = "PlacementDataManager";

    /**
     * Null when registration failed; the request path sees the null and registers again.
     */
    private PlacementBroadcastReceiver receiver;

    /**
     * Keyed by container instance; onWrapperData removes each entry after its first reply.
     */
    private HashMap<UniqueId, WrapperListener> wrapperListeners = new HashMap<>();
    /**
     * A list is emptied once data or an error is dispatched for its ID, but the key stays in the
     * map, which changes how onPlacementData treats later data for that ID.
     */
    private HashMap<String, List<PlacementListener>> placementListeners = new HashMap<>();
    /**
     * Holds data that arrived while no listener key existed for its ID; requestPlacement hands it
     * out once and then removes it.
     */
    private HashMap<String, PlacementData> placementDataCache = new HashMap<>();

    /**
     * IDs sent to the service and not yet answered by data or an error.
     */
    private Set<String> pendingRequests = new HashSet<>();
    /**
     * Only grows: every ID that passed the null and pending filters, including IDs unmarked again
     * because the SDK was uninitialized. getRequestedPlacementIds returns a copy.
     */
    private Set<String> requestedIds = new HashSet<>();

    public interface WrapperListener {
        void onWrapperData(PlacementData headerData, PlacementData footerData);
    }

    public interface PlacementListener {
        void onPlacementData(PlacementData placementData);
        void onPlacementError(String placementId, String error);
    }

    private static PlacementDataManager instance = null;

    public static synchronized PlacementDataManager getInstance() {
        if (instance == null) {
            instance = new PlacementDataManager();
        }
        return instance;
    }

    public List<String> getRequestedPlacementIds() {
        return new ArrayList<String>(requestedIds);
    }

    private PlacementDataManager() {
        initialize();
    }

    private void initialize() {
        registerReceiver();
    }

    private void registerReceiver() {
        // The receiver gets this manager as its callback, and the filter covers all three result
        // actions.
        receiver = new PlacementBroadcastReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lanvalor.sdk.action.PLACEMENT_DATA_RECEIVED");
        filter.addAction("com.lanvalor.sdk.action.WRAPPER_DATA_RECEIVED");
        filter.addAction("com.lanvalor.sdk.action.PLACEMENT_ERROR_RECEIVED");

        try {
            // Called from the private constructor. If the SDK is not initialized when the singleton
            // is first made, registration is tried again on the next request after initialization.
            LocalBroadcastManager.getInstance(YMSdk.getAppContext()).registerReceiver(receiver, filter);
        } catch (NullPointerException e){
            receiver = null;
            YMLogger.w(TAG, "YMSdk not initialized");
        }
    }

    // 2 - REQUEST PLACEMENT DATA
    private void requestPlacementData(List<String> placementIds) {
        requestPlacementDataForWrapper(placementIds, null);
    }

    /**
     * A null wrapperListenerId means a plain placement request. The caller's list is changed in
     * place by removeAll, so it must be a mutable list.
     */
    private void requestPlacementDataForWrapper(List<String> placementIds, UniqueId wrapperListenerId) {
        if (placementIds == null) {
            YMLogger.w(TAG, "Attempting to request placement Ids with null collection");
            return;
        }

        // Nulls go first so they are never marked pending or sent.
        placementIds.removeAll(Collections.singleton(null));

        // Example: with A pending, [A, B, null] shrinks to [B] and only B is sent.
        placementIds.removeAll(pendingRequests);

        if (placementIds.isEmpty()) {
            YMLogger.i(TAG, "All requested placement Ids are null or pending response");
            return;
        }

        YMLogger.i(TAG, "2 - Requesting Placement Data for placement IDs - " + placementIds.toString());
        // IDs are marked before the context check. If the SDK is uninitialized they are unmarked
        // just below but stay in requestedIds.
        pendingRequests.addAll(placementIds);
        requestedIds.addAll(placementIds);

        Context context = YMSdk.getAppContext();
        if (context instanceof NullContext){
            pendingRequests.removeAll(placementIds);
            YMLogger.w(TAG, "YMSdk not initialized");
            return;
        }

        if (receiver == null) {
            registerReceiver();
        }

        Intent intent = new Intent(context, PlacementDataService.class);
        // Copied into a new ArrayList because the extra takes that type and the caller's list
        // stays with the caller.
        intent.putStringArrayListExtra("com.lanvalor.sdk.extra.PLACEMENT_IDS", new ArrayList<String>(placementIds));
        // onWrapperData later looks up its listener by this same UniqueId.
        if (wrapperListenerId != null) {
            intent.putExtra("com.lanvalor.sdk.extra.WRAPPER_LISTENER_ID", wrapperListenerId);
        }
        context.startService(intent);
    }

    /**
     * Registers first, replacing any listener already stored under that container ID. The listener
     * stays registered even when filtering leaves nothing to send.
     */
    public void requestWrapperPlacementData(List<String> placementIds,
                                            WrapperListener listener,
                                            UniqueId wrapperContainerInstanceId) {
        registerWrapperListener(listener, wrapperContainerInstanceId);
        requestPlacementDataForWrapper(placementIds, wrapperContainerInstanceId);
    }

    /**
     * Cached data is delivered at once through onPlacementData and then removed from the cache.
     * Otherwise a request goes out only if the ID is not pending, so a second caller for a pending
     * ID just joins the listener list.
     */
    public void requestPlacement(String placementId, PlacementListener listener) {
        if (placementId == null || placementId.isEmpty()) {
            YMLogger.w(TAG, "Attempted to request placement data for a null/empty ID");
            return;
        }

        addPlacementListener(placementId, listener);
        if (placementDataCache.containsKey(placementId)) {
            onPlacementData(placementDataCache.get(placementId));
            placementDataCache.remove(placementId);
        } else if (!pendingRequests.contains(placementId)) {
            List<String> requestedPlacementIds = new ArrayList<>();

            // The listener is stored under both IDs but only the debug ID is requested and marked
            // pending. The pending check above still tests the original ID.
            if (TestPlacementRotator.isTestDevice()) {
                YMLogger.d(TAG, "Replacing PlacementId with Debug Placement Id");
                String debugPlacementId = TestPlacementRotator.getNextTestPlacementId(placementId);
                addPlacementListener(debugPlacementId, listener); // add a placement listener with the debug ID as well as the original
                requestedPlacementIds.add(debugPlacementId);
            } else {
                requestedPlacementIds.add(placementId);
            }

            requestPlacementData(requestedPlacementIds);
        }
    }

    private void registerWrapperListener(WrapperListener listener, UniqueId wrapperContainerInstanceId) {
        wrapperListeners.put(wrapperContainerInstanceId, listener);
    }

    /**
     * Null listeners are ignored, and a key with a null list gets a fresh list. Duplicates are not
     * filtered, so a listener added twice is called twice.
     */
    private void addPlacementListener(String placementId, PlacementListener listener) {
        if (listener != null) {
            List<PlacementListener> placementIdListeners;
            if (placementListeners.containsKey(placementId)) {
                placementIdListeners = placementListeners.get(placementId);
                if (placementIdListeners == null) {
                    placementIdListeners = new ArrayList<>();
                }
            } else {
                placementIdListeners = new ArrayList<>();
            }

            placementIdListeners.add(listener);
            placementListeners.put(placementId, placementIdListeners);
        }
    }

    @Override
    public synchronized void onWrapperData(PlacementData headerData, PlacementData footerData, UniqueId wrapperContainerInstanceId) {
        // If either half is null nothing changes: both IDs stay pending and the wrapper listener
        // stays registered.
        if (headerData == null || footerData == null) {
            return;
        }

        pendingRequests.remove(headerData.getPlacementId());
        pendingRequests.remove(footerData.getPlacementId());

        WrapperListener listener = wrapperListeners.get(wrapperContainerInstanceId);
        if (listener != null) {
            listener.onWrapperData(headerData, footerData);
        }
        // Removed even when no listener was found, so each container instance gets at most one
        // callback per registration.
        wrapperListeners.remove(wrapperContainerInstanceId);
    }

    @Override
    public synchronized void onPlacementData(PlacementData placementData) {
        if (placementData == null) {
            return;
        }

        String placementId = placementData.getPlacementId();
        if (placementId == null) {
            return;
        }

        // Clearing pending first lets a later requestPlacement for this ID send a new request.
        pendingRequests.remove(placementId);

        if (placementListeners.containsKey(placementId)) {
            List<PlacementListener> placementIdListeners = placementListeners.get(placementId);
            if (placementIdListeners != null) {
                YMLogger.i(TAG, "5 - Dispatching Placement Data back to " + "YMPlacementView");
                // Each listener is called once and removed, so later callers need new data.
                for (Iterator<PlacementListener> iterator = placementIdListeners.iterator(); iterator.hasNext(); ) {
                    PlacementListener listener = iterator.next();
                    if (listener != null) {
                        listener.onPlacementData(placementData);
                    }
                    iterator.remove();
                }
            }
        } else { // no listeners yet
            // Data is cached only when the key is absent. A key left with an empty list by an
            // earlier dispatch means the data is neither delivered nor cached.
            placementDataCache.put(placementId, placementData);
        }
    }

    @Override
    public void onPlacementError(String placementId, String message) {
        if (placementId == null) {
            return;
        }

        pendingRequests.remove(placementId);

        // Mirrors onPlacementData, except that errors for IDs without a listener key are dropped
        // rather than cached.
        if (placementListeners.containsKey(placementId)) {
            List<PlacementListener> placementIdListeners = placementListeners.get(placementId);
            if (placementIdListeners != null) {
                for (Iterator<PlacementListener> iterator = placementIdListeners.iterator(); iterator.hasNext(); ) {
                    PlacementListener listener = iterator.next();
                    if (listener != null) {
                        listener.onPlacementError(placementId, message);
                    }
                    iterator.remove();
                }
            }
        }
    }
}

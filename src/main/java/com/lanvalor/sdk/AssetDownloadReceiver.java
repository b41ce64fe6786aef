/*
 * Forwards asset-download broadcasts to one registered listener. The success and failure actions
 * each map to their matching callback, which receives the asset URL carried in the intent extra;
 * any other action is only logged.
 */
package com.lanvalor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvalor.sdk.util.YMLogger;

public class AssetDownloadReceiver extends BroadcastReceiver {
    /**
     * Only one listener is kept: setting a new one replaces the old, and with null, broadcasts are
     * logged and dropped.
     */
    private AssetDownloadListener listener = null;

    public void setListener(AssetDownloadListener newListener) {
        listener = newListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != listener) {
            // This is read before the action is checked, and getStringExtra returns null when the
            // sender left the extra out, so the listener can receive null.
            String intentAssetUrl = intent.getStringExtra("com.lanvalor.sdk.extra.ASSET_URL");
            switch (intent.getAction()) {
                case "com.lanvalor.sdk.action.ASSET_DOWNLOAD_SUCCESS":
                    listener.onAssetDownloadSuccess(intentAssetUrl);
                    break;
                case "com.lanvalor.sdk.action.ASSET_DOWNLOAD_FAILURE":
                    listener.onAssetDownloadFailure(intentAssetUrl);
                    break;
                default:
                    YMLogger.w("AssetDownloadReceiver", "Received Intent with unrelated action - " + intent.getAction());
            }

        } else {
            YMLogger.w("AssetDownloadReceiver", "Received intent, but no valid listener is registered");
        }
    }

    public interface AssetDownloadListener {
        void onAssetDownloadSuccess(String assetUrl);

        void onAssetDownloadFailure(String assetUrl);
    }
}

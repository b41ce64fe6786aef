/*
 * Process-wide registry that downloads image assets once per URL and holds decoded bitmaps.
 * requestAsset records listeners per URL and starts AssetDownloadService only for the first
 * request. The broadcast receiver reports the outcome back, every listener for that URL is told,
 * and the URL's entry is cleared. Bitmaps enter the cache only through cacheBitmap, not through
 * the download callbacks.
 */
package com.lanvalor.sdk.model;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvalor.sdk.AssetDownloadReceiver;
import com.lanvalor.sdk.AssetDownloadService;
import com.lanvalor.sdk.YMSdk;
import com.lanvalor.sdk.util.NullContext;
import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AssetManager implements AssetDownloadReceiver.AssetDownloadListener {
	private static AssetManager instance;

	private AssetDownloadReceiver receiver;

	private HashMap<String, List<AssetListener>> listenersByUrl = new HashMap<>();
	private HashMap<String, Bitmap> assetsByUrl = new HashMap<>();


	private AssetManager() {
		initialize();
	}

	/**
	 * synchronized so that concurrent first calls build a single instance and register one
	 * receiver.
	 */
	public static synchronized AssetManager getInstance() {
		if (instance == null) {
			instance = new AssetManager();
		}
		return instance;
	}

	private void initialize() {
		registerReceiver();
	}

	private void registerReceiver() {
		receiver = new AssetDownloadReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.lanvalor.sdk.action.ASSET_DOWNLOAD_SUCCESS");
		intentFilter.addAction("com.lanvalor.sdk.action.ASSET_DOWNLOAD_FAILURE");

		Context context = YMSdk.getAppContext();
		if (context instanceof NullContext) {
			YMLogger.w("AssetManager", "Attempt to initialize with null application context");
			// Returning here leaves the receiver unregistered and without a listener, so this
			// instance receives no download results.
			return;
		}

		LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
		receiver.setListener(this);
	}

	public void requestAsset(String assetUrl, AssetListener listener) {
		// A URL already in the map has a download pending, so the listener just joins its queue.
		if (listenersByUrl.containsKey(assetUrl)) {
			List<AssetListener> list = listenersByUrl.get(assetUrl);
			list.add(listener);
		} else {
			List<AssetListener> list = new ArrayList<>();
			list.add(listener);
			listenersByUrl.put(assetUrl, list);

			Context context = YMSdk.getAppContext();
			if (context instanceof NullContext) {
				YMLogger.w("AssetManager", "YMSdk not initialized");
				// The URL stays in the map with its listener, so later requests for it are only
				// queued and start no download.
				return;
			}

			Intent openIntent = new Intent(context, AssetDownloadService.class);
			openIntent.putExtra("com.lanvalor.sdk.extra.ASSET_URL", assetUrl);
			openIntent.putExtra("com.lanvalor.sdk.extra.ASSET_TYPE", 1);
			context.startService(openIntent);
		}
	}

	public boolean isCached(String assetUrl) {
		return assetsByUrl.containsKey(assetUrl);
	}

	public Bitmap getBitmap(String assetUrl) {
		return assetsByUrl.get(assetUrl);
	}

	/**
	 * Null URLs or bitmaps are ignored; an existing entry for the URL is replaced.
	 */
	public void cacheBitmap(String assetUrl, Bitmap asset) {
		if (assetUrl != null && asset != null) {
			assetsByUrl.put(assetUrl, asset);
		}
	}

	@Override
	public void onAssetDownloadSuccess(String url) {
		if (listenersByUrl.containsKey(url)) {
			List<AssetListener> list = listenersByUrl.get(url);
			for (AssetListener listener : list) {
				if (listener != null) {
					listener.onSuccess(url);
				}
			}

			// Removing the entry after notifying means a later requestAsset for this URL starts a
			// fresh download.
			listenersByUrl.remove(url);
		}
	}

	@Override
	public void onAssetDownloadFailure(String url) {
		if (listenersByUrl.containsKey(url)) {
			List<AssetListener> list = listenersByUrl.get(url);
			for (AssetListener listener : list) {
				if (listener != null) {
					listener.onFailure(url);
				}
			}

			listenersByUrl.remove(url);
		}
	}

	public interface AssetListener {
		public void onSuccess(String url);
		public void onFailure(String url);
	}
}

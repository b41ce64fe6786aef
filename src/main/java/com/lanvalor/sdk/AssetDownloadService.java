/*
 * Downloads image assets on a worker thread, one intent at a time, and keeps them in the
 * AssetManager cache. For each request it reports the result with a local broadcast that carries
 * the asset URL. The path runs from onHandleIntent to downloadAndNotify, then to loadBitmap, which
 * checks the cache first and only then goes through openStream. It ends in broadcastSuccess or
 * broadcastFailure.
 */
package com.lanvalor.sdk;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import com.lanvalor.sdk.model.AssetManager;
import com.lanvalor.sdk.util.NetworkUtils;
import com.lanvalor.sdk.util.YMLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Handles one intent at a time on a worker thread. It caches image assets in AssetManager and
 * announces success or failure by local broadcast carrying the URL.
 */
public class AssetDownloadService extends IntentService {

  public AssetDownloadService() {
    super("AssetDownloadService");
  }

  /**
   * A null intent sends a failure broadcast with an empty URL and then skips the second block. A
   * null URL sends no broadcast at all. An asset type other than 1, including the default of -1
   * when the extra is missing, also sends nothing.
   */
  @Override protected void onHandleIntent(Intent intent) {

    if (intent == null) {
      broadcastFailure("");
      YMLogger.e("ymsdk", "Unable to download an unknown asset");
    }

    if (intent != null) {
      String assetUrl = intent.getStringExtra("com.lanvalor.sdk.extra.ASSET_URL");
      int assetType = intent.getIntExtra("com.lanvalor.sdk.extra.ASSET_TYPE", -1);

      if (assetUrl != null) {
        switch (assetType) {
          case 1: // image asset
            downloadAndNotify(assetUrl);
            break;
        }
      }
    }
  }

  private void downloadAndNotify(String assetUrl) {
    boolean success = loadBitmap(assetUrl);
    if (success) {
      broadcastSuccess(assetUrl);
    } else {
      broadcastFailure(assetUrl);
    }
  }

  /**
   * A cache hit counts as success without any network access. A URL that URLUtil rejects returns
   * false without trying a download. Any exception inside the try, such as an IOException from
   * openStream, is logged and leaves the result false. So does the NullPointerException thrown
   * when decodeStream returns null for data it cannot decode.
   */
  private boolean loadBitmap(String assetUrl) {
    boolean success = false;

    if (AssetManager.getInstance().isCached(assetUrl)) {
      Bitmap cacheBitmap = AssetManager.getInstance().getBitmap(assetUrl);
      cacheBitmap.setHasAlpha(true);
      success = true;
    } else if (URLUtil.isValidUrl(assetUrl)) {
      InputStream is = null;
      try {
        long start = System.currentTimeMillis();
        is = openStream(assetUrl);
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        long duration = System.currentTimeMillis() - start;
        YMLogger.d("ymsdk", "**** Bitmap network time: " + duration + " ms.");
        bitmap.setHasAlpha(true);
        AssetManager.getInstance().cacheBitmap(assetUrl, bitmap);
        success = true;
      } catch (Exception e) {
        YMLogger.e("ymsdk", "Error downloading asset from: " + assetUrl, e);
      } finally {
        if (is != null) {
          try {
            is.close();
          } catch (IOException e) {
            // do nothing
          }
        }
      }
    }
    return success;
  }

  /**
   * Connecting may wait up to 15 seconds, and each read may wait up to 10 seconds.
   * HttpURLConnection.getInputStream throws an IOException for HTTP error statuses, which
   * loadBitmap turns into a failed download.
   */
  private InputStream openStream(String urlString) throws IOException {
    URL url = new URL(urlString);
    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
    conn.setRequestProperty("User-Agent", NetworkUtils.getUserAgent());
    conn.setReadTimeout(10000); //milliseconds
    conn.setConnectTimeout(15000); //milliseconds
    conn.setRequestMethod("GET");
    conn.setDoInput(true);
    conn.connect();
    InputStream result = conn.getInputStream();
    return result;
  }

  /**
   * Receivers register for the action string and read the URL extra to find out which asset
   * failed.
   */
  private void broadcastFailure(String assetUrl) {
    Intent downloadFailure = new Intent("com.lanvalor.sdk.action.ASSET_DOWNLOAD_FAILURE");
    downloadFailure.putExtra("com.lanvalor.sdk.extra.ASSET_URL", assetUrl);
    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(downloadFailure);
  }

  private void broadcastSuccess(String assetUrl) {
    Intent downloadSuccess = new Intent("com.lanvalor.sdk.action.ASSET_DOWNLOAD_SUCCESS");
    downloadSuccess.putExtra("com.lanvalor.sdk.extra.ASSET_URL", assetUrl);
    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(downloadSuccess);
  }
}

/*
 * When executed, opens the Play Store page for the stored app id and then requests the tracker URL
 * on a background thread. An id that parses as an int is skipped, with only a log line and no
 * tracker request.
 */
package com.lanvalor.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanvalor.sdk.util.NetworkUtils;
import com.lanvalor.sdk.util.YMLogger;

public class StoreClickHandler implements Action {

  private String trackerUrl;
  private String appStoreId;

  public StoreClickHandler(String trackerUrl, String appStoreId) {
    this.trackerUrl = trackerUrl;
    this.appStoreId = appStoreId;
  }

  @Override
  public void execute(Context context) {

    // A purely numeric store id belongs to an iOS app
    boolean isiOSAppId = false;
    try {
      // Only the parse outcome is used. An all-digit id beyond int range, such as 3000000000,
      // throws here and is therefore opened in the store.
      Integer.parseInt(appStoreId);
      isiOSAppId = true;
    } catch (NumberFormatException nfe) {
      // Intentional NOP
    }

    if (isiOSAppId) {
      YMLogger.i(YMSdk.TAG, "iOS App detected - ignoring tap.");
    } else {

      // The market scheme needs an installed store app to handle it. If starting it throws, the
      // same page is opened through its web address.
      try {
        Intent intent =
            new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appStoreId));
        // Starting an activity from a context that is not an Activity requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      } catch (Exception e) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
            Uri.parse("http://play.google.com/store/apps/details?id=" + appStoreId));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
      } // end try

      // Reached only if one of the two launches succeeded. The request runs on its own thread, off
      // the caller's thread.
      new Thread(new Runnable() {
        @Override
        public void run() {
          NetworkUtils.fetchWithRedirects(trackerUrl, true);
        }
      }).start();
    }
  }

}

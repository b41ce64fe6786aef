/*
 * Reports tracking events by queuing their query arguments to an IntentService. Its worker thread
 * appends the arguments to the tracking URL, fetches the result and logs the outcome.
 */
package com.lanvalor.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lanvalor.sdk.util.NetworkUtils;
import com.lanvalor.sdk.util.YMLogger;

public class TrackingEventService extends IntentService {

  public TrackingEventService() {
    super("TrackingEventService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    String trackingEventArgs = intent.getStringExtra("com.lanvalor.sdk.extra.EVENT_URL_ARGUMENTS");
    // Intents without the arguments extra are skipped.
    if (trackingEventArgs != null) {
      // The arguments are appended directly, with no separator added here.
      String response = NetworkUtils.fetch(ServerUrls.getTrackingUrl() + trackingEventArgs);
      // A response equal to invalid_resp is logged as a failure; any other response counts as
      // success.
      if (response.equals("invalid_resp")) {
        YMLogger.w("TrackingEventService", "Unsuccessfully reported tracking event");
      } else {
        YMLogger.i("TrackingEventService", "Successfully reported tracking event");
      }
    }
  }

  public static void enqueueEvent(Context context, String urlArguments) {
    if (context != null) {
      Intent intent = new Intent(context, TrackingEventService.class);
      intent.putExtra("com.lanvalor.sdk.extra.EVENT_URL_ARGUMENTS", urlArguments);
      // Each call queues one intent, and IntentService handles them one at a time in arrival
      // order.
      context.startService(intent);
    } else {
      YMLogger.w("TrackingEventService", "Attempted to start service with null context");
    }
  }
}

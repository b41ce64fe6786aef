/*
 * Fetches configuration text from a server URL, passes it to AdConfigParser, and then broadcasts
 * CONFIGURATION_DATA_UPDATED. A missing URL or app ID, or an empty fetch result, is only logged,
 * so listeners get no broadcast in those cases.
 */
package com.lanvalor.sdk;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvalor.sdk.util.NetworkUtils;
import com.lanvalor.sdk.util.YMLogger;

public class ConfigurationService extends IntentService {

  public ConfigurationService() {
    super("ConfigurationService");
  }

  @Override protected void onHandleIntent(Intent intent) {
    String configUrl = intent.getStringExtra("com.lanvalor.sdk.extra.CONFIGURATION_URL");
    String appId = intent.getStringExtra("com.lanvalor.sdk.extra.APP_ID");

    if (configUrl != null && appId != null) {
      // The app ID is appended with no separator, so a base of "base/" and an ID of "42" give
      // "base/42".
      configUrl += appId;
      String configData = fetchConfig(configUrl);
      // Parsing happens before the broadcast, so receivers already see the new AdConfigParser
      // state when they are notified.
      if (configData != null) {
        AdConfigParser.parseConfig(configData);

        Intent sdkInitializationSuccessIntent =
            new Intent("com.lanvalor.sdk.action.CONFIGURATION_DATA_UPDATED");
        LocalBroadcastManager.getInstance(getApplicationContext())
            .sendBroadcast(sdkInitializationSuccessIntent);
      } else {
        YMLogger.e("ConfigurationService", "No valid response received from config server");
      }
    } else {
      YMLogger.e("ConfigurationService", "Invalid URL or App ID sent to service");
    }
  }

  private String fetchConfig(final String configUrl) {
    String result = NetworkUtils.fetch(configUrl);
    return result;
  }
}

/*
 * Sets up the SDK's shared singletons on a worker thread and then broadcasts SDK_INITIALIZED. The
 * broadcast goes out after initializeSdk returns, without checking whether any step succeeded.
 */
package com.lanvalor.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvalor.sdk.util.SdkUtils;
import com.lanvalor.sdk.util.SystemClock;

public class InitializationService extends IntentService {

  public InitializationService() {
    super("InitializationService");
  }

  @Override protected void onHandleIntent(Intent intent) {
    initializeSdk();

    Intent sdkInitializationSuccessIntent = new Intent("com.lanvalor.sdk.action.SDK_INITIALIZED");
    LocalBroadcastManager.getInstance(getApplicationContext())
        .sendBroadcast(sdkInitializationSuccessIntent);
  }

  /**
   * The steps run in a fixed order: utilities, then template storage, then device info. All three
   * have finished before onHandleIntent sends the initialization broadcast.
   */
  private void initializeSdk() {
    // Initialize utilities with the application context
    initializeUtils();

    // Load saved template information
    loadTemplateStore();

    // Collect device info
    initializeTemplates();
  }

  private void initializeUtils() {
    SdkUtils.init(getApplicationContext());
  }

  /**
   * TemplateStorage gets a private SharedPreferences file named "downloaded_template_data_store"
   * and a new SystemClock. Each handled intent calls init again with fresh instances.
   */
  private void loadTemplateStore() {
    SharedPreferences sharedPreferences =
        getApplicationContext().getSharedPreferences("downloaded_template_data_store",
            Context.MODE_PRIVATE);
    SystemClock clock = new SystemClock();
    TemplateStorage.getInstance().init(sharedPreferences, clock);
  }

  private void initializeTemplates() {
    DeviceInfoCollector.getInstance().collect(getApplicationContext());
  }
}

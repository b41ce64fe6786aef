/*
 * Keeps one lazily created, process-wide instance holding the app context, app id, debug flag,
 * device id and location, all reached through static methods. initialize stores the context and id
 * and reads the staging flag from the manifest. On its first run it also registers a local
 * receiver and starts InitializationService. The SDK_INITIALIZED broadcast then runs
 * fetchConfiguration, which starts ConfigurationService when a network is connected. The
 * CONFIGURATION_DATA_UPDATED broadcast runs loadDeviceSettings.
 */
package com.lanvalor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Debug;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvalor.sdk.model.PlacementDataManager;
import com.lanvalor.sdk.util.NetworkUtils;
import com.lanvalor.sdk.util.NullContext;
import com.lanvalor.sdk.util.VersionChecker;
import com.lanvalor.sdk.util.YMLogger;

import java.lang.reflect.Field;
import java.util.List;

/**
 * This is sdk entry for initializing YM SDK.
 */
public class YMSdk {

  /**
   * Tag for logging.
   */
  public static final String TAG = "ymsdk";

  /**
   * This is SDK instance.
   */
  private static YMSdk instance;

  /**
   * Lock for static instance synchronization.
   */
  private static final Object lock = new Object();

  /**
   * Stored by setLocation and returned by getLocation; nothing else here reads it.
   */
  private Location location;
  private String appId;

  /**
   * Broadcast receiver for tracking device configuration changes
   */
  private ConfigurationReceiver configChangeReceiver;
  boolean debug = false;
  private String androidId = "";
  private boolean initialized = false;
  private boolean locationPermissionEnabled = false;
  /**
   * Before initialize runs, getAppContext returns this NullContext and not null.
   */
  private Context appContext = new NullContext();

  /**
   * Private constructor.
   */
  private YMSdk() {
  }

  /**
   * This is YM SDK version name.
   */
  public static String getVersion() {
    // The same name and code are written into the log line in loadDeviceSettings, so both must be
    // changed together.
    return "3.0.2 (211)";
  }

  /**
   * This is YM SDK appId.
   */
  public static String getAppId() {
    // Returns null until initialize has stored an id.
    return getInstance().appId;
  }

  /**
   * This is a singleton class.
   * Hide constructor and provide access to single object
   *
   * @return a single instance of this class
   */
  private static synchronized YMSdk getInstance() {
    // Creates the instance on first use; the lock makes concurrent first calls share one instance.
    synchronized (lock) {
      if (instance == null) {
        instance = new YMSdk();
      }
      return instance;
    }
  }

  /**
   * Initialize sdk with Application context and start initialization.
   */
  public static void initialize(Context appContext, String appId) {

    // The context and app id are overwritten on every call. Only the receiver registration and
    // service start below are guarded by the initialized flag.
    getInstance().appContext = appContext;
    getInstance().appId = appId;

    // The version check runs only while a debugger is attached, and on its own thread.
    if (Debug.isDebuggerConnected()) {
      new Thread(new Runnable() {
        @Override
        public void run() {
          VersionChecker.checkVersion();
        }
      }).start();
    }

    // Manifest properties
    getInstance().loadManifestConfig();

    if (!getInstance().initialized) {

      // Broadcasts
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.lanvalor.sdk.action.SDK_INITIALIZED");
      filter.addAction("com.lanvalor.sdk.action.CONFIGURATION_DATA_UPDATED");
      // The receiver is registered on the context passed in. Each broadcast moves initialization
      // one step forward.
      LocalBroadcastManager.getInstance(appContext).registerReceiver(new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          switch (intent.getAction()) {
            case "com.lanvalor.sdk.action.SDK_INITIALIZED":
              getInstance().fetchConfiguration();
              break;
            case "com.lanvalor.sdk.action.CONFIGURATION_DATA_UPDATED":
              getInstance().loadDeviceSettings();
              break;
            default:
              YMLogger.w(TAG, "Received unknown broadcast - " + intent.toString());
              break;
          }
        }
      }, filter);

      // initialized becomes true as soon as the service is started, so isInitialized is true when
      // initialize returns, even before InitializationService has finished.
      getInstance().startInitialization();
    }
  }

  private void loadManifestConfig() {
    try {
      ApplicationInfo app = appContext.getPackageManager().getApplicationInfo(
          appContext.getPackageName(),
          PackageManager.GET_META_DATA
      );
      // Missing metadata or a missing key both mean staging is off. If the package lookup fails,
      // the staging setting is left as it was.
      boolean useStage = app.metaData != null
          && app.metaData.getBoolean("com.lanvalor.sdk.useStage", false);
      ServerUrls.setUseStaging(useStage);
    } catch (PackageManager.NameNotFoundException e) {
      YMLogger.d(TAG, "Manifest tags not present");
    }
  }

  public static void addTestDevice(String deviceId) {
    TestPlacementRotator.addTestDeviceId(deviceId);
  }

  public static List<String> getRequestedPlacementIds(){
    return PlacementDataManager.getInstance().getRequestedPlacementIds();
  }

  /**
   * Sets the same flag in NetworkUtils and ServerUrls so that requests and built URLs agree.
   */
  public static void setSSLEnabled(boolean sslEnabled) {
    NetworkUtils.setSslEnabled(sslEnabled);
    ServerUrls.setSslEnabled(sslEnabled);
  }

  private void fetchConfiguration() {
    // adsRate is reset to 1.0 before each fetch. With no active connection, no request is made and
    // it stays 1.0.
    AdConfigParser.adsRate = 1.0;
    ConnectivityManager conn =
        (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (conn != null) {
      NetworkInfo net = conn.getActiveNetworkInfo();
      if (net != null && net.isConnected()) {
        Intent getConfigIntent = new Intent(appContext, ConfigurationService.class);
        getConfigIntent.putExtra("com.lanvalor.sdk.extra.CONFIGURATION_URL", ServerUrls.getStaticUrl());
        getConfigIntent.putExtra("com.lanvalor.sdk.extra.APP_ID", appId);
        appContext.startService(getConfigIntent);
      }
    }
  }

  public static boolean isInitialized() {
    return getInstance().initialized;
  }

  private void loadDeviceSettings() {
    // Other device settings
    YMLogger.d("", "adsrate = " + AdConfigParser.adsRate);
    // Any rate other than 1.0 only produces a warning here.
    if (AdConfigParser.adsRate != 1.0) {
      YMLogger.w("", "YM SDK is disabled by kill-switch");
    }

    try {
      // Reads DEBUG from the host app's BuildConfig by reflection. If the class or field is
      // missing, or the value is not a Boolean, debug keeps its previous value, which starts as
      // false.
      debug = (boolean) readBuildConfigField(appContext, "DEBUG");
    } catch (Exception ex) {
      // We're still ok here
    }

    androidId = android.provider.Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    YMLogger.i(TAG, "mAndroidId = " + androidId);

    if (debug) {
      YMLogger.i(TAG, "***** YM SDK running in DEBUG mode. *****");
      enableDebugMode();
    } else {
      YMLogger.i(TAG, "***** YM SDK running in RELEASE mode. *****");
    }

    try {
      YMLogger.i(TAG, "SDK Version Name: 3.0.2, Code: 211");
    } catch (Exception e) {
      // We're still ok here.
    }
  }

  private void enableDebugMode() {
  }

  /**
   * The configuration receiver is registered before the service starts, then the flag is set.
   */
  private void startInitialization() {
    registerConfigReceiver();
    Intent initializeIntent = new Intent(appContext, InitializationService.class);
    appContext.startService(initializeIntent);
    initialized = true;
  }

  /**
   * Uses the platform broadcast system, not the local one, because CONFIGURATION_CHANGED comes
   * from the system.
   */
  private void registerConfigReceiver() {
    configChangeReceiver = new ConfigurationReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.intent.action.CONFIGURATION_CHANGED");
    appContext.registerReceiver(configChangeReceiver, filter);
  }

  public static Context getAppContext() {
    return getInstance().appContext;
  }

  public static void setLocation (Location currentLocation) {
      getInstance().location = currentLocation;
  }

  public static void setLocationPermissionEnabled(boolean isEnabled) {
      getInstance().locationPermissionEnabled = isEnabled;
  }

  public static boolean isLocationPermissionEnabled() {
      return getInstance().locationPermissionEnabled;
  }

  public static Location getLocation () {
      return getInstance().location;
  }

  private static Object readBuildConfigField(Context context, String name) throws Exception {
    // The class is looked up under the app's package name; a different BuildConfig package makes
    // this throw.
    Class<?> cls = Class.forName(context.getPackageName() + ".BuildConfig");
    Field field = cls.getField(name);
    // The field is static, so no instance is passed.
    return field.get(null);
  }
}

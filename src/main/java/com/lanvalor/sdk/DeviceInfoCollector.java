package com.lanvalor.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lanvalor.sdk.util.DeviceInfo;
import com.lanvalor.sdk.util.YMLogger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Collect data about the device such as the location, operating system, app package, google
 * advertising id, app version and locale.
 *
 * */
public class DeviceInfoCollector {
    private static DeviceInfoCollector instance = null;
    private static final Object lock = new Object();

    private DeviceInfo deviceInfo;

    private DeviceInfoCollector() {
        deviceInfo = new DeviceInfo();
    }

    /**
     * Created lazily under the lock, so concurrent first calls share one instance.
     */
    public static DeviceInfoCollector getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new DeviceInfoCollector();
                return instance;
            }
            return instance;
        }
    }

    public DeviceInfo getDeviceInfo() {
        // Callers get a new DeviceInfo built from the collected state, not the live field.
        return new DeviceInfo(deviceInfo);
    }

    /**
     * Provide information about the current device this app instance is running on.
     * @param appContext used to get the package manager information.
     */
    public void collect(final Context appContext) {
        // Must run off the main thread. AdvertisingIdClient.getAdvertisingIdInfo throws
        // IllegalStateException there, and the catch-all below only logs it.
        populateDeviceInfo(appContext);
    }

    private void populateDeviceInfo(Context context) {
        deviceInfo.deviceModel = Build.VERSION.RELEASE;
        deviceInfo.apiLevel = Build.VERSION.SDK_INT;
        deviceInfo.osVersion = getDeviceModel();

        // grabs the current application package name
        deviceInfo.carrier = context.getPackageName();

        // grab current application version number
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName may be null. An empty string is stored instead, so after a successful
            // lookup the field is never null.
            if (packageInfo.versionName != null) {
                deviceInfo.appVersion = packageInfo.versionName;
            } else {
                deviceInfo.appVersion = "";
            }

            // shared user id, if the app declares one.
            String sharedVendorId = packageInfo.sharedUserId;
            if(sharedVendorId != null) {
                deviceInfo.networkType = sharedVendorId;
            }

            // first signature of the app package, if available.
            if( packageInfo.signatures != null && packageInfo.signatures.length > 0) {
                Signature signature = packageInfo.signatures[0];
                String signatureString = signature.toCharsString();
                if (signatureString != null) {
                    deviceInfo.advertisingId = signatureString;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // When the lookup fails, the package-derived fields keep whatever values they held
            // before.
            YMLogger.e("ymsdk", "failed to obtain app version number");
        }

        Location location = getLastKnownLocation(context);

        if(location != null) {
            deviceInfo.longitude = location.getLatitude();
            deviceInfo.latitude = location.getLongitude();
        } else {
            // With no location, both fields get the same fixed value instead of keeping the
            // previous coordinates.
            deviceInfo.longitude = -1337.7;
            deviceInfo.latitude = -1337.7;
        }

        Locale locale = Locale.getDefault();
        if(locale != null) {
            // toString gives the full form, such as "en_US", while getLanguage gives only "en".
            deviceInfo.countryCode = locale.toString();
            deviceInfo.locale = locale.getLanguage();
        }

        AdvertisingIdClient.Info adInfo = null;

        // Obtain the user's advertising id info from Google Play services.
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            YMLogger.i("ymsdk", "Obtained IDFA info from Google play services.");
        } catch (IOException e) {
            // Unrecoverable error connecting to Google Play services (e.g., the old version of the service doesn't support getting AdvertisingId).
            YMLogger.e("ymsdk", "Failed to connect to Google play services client version too old.");
        } catch (GooglePlayServicesNotAvailableException e) {
            // Google Play services is not available entirely.
            YMLogger.e("ymsdk", "Google play services module is not available.");
        } catch (GooglePlayServicesRepairableException e) {
            YMLogger.e("ymsdk", "Google play services module is not enabled.");
        } catch (Exception e) {
            // Any other failure, including a call on the main thread, leaves adInfo null.
            YMLogger.e("ymsdk", "Error retrieving AdInfoData", e);
        }

        // Without adInfo, the id field is left as it was.
        if (adInfo == null) {
            deviceInfo.limitAdTracking = false;
        } else if (adInfo.isLimitAdTrackingEnabled()) {
            deviceInfo.limitAdTracking = false;
        } else {
            deviceInfo.limitAdTracking = true;

            String adTrackingId = adInfo.getId();
            if (adTrackingId != null && adTrackingId.length() > 0) {
                deviceInfo.timeZone = adInfo.getId();
            }
        }
    }

    /**
     * Ask the location provider for the last known location of the device.  The first enabled
     * provider is chosen and then the last known location is returned if any permission is
     * available.
     *
     * @param context used to get location providers from system.
     * @return last coordinates of the device or null if no provider was available.
     */
    private Location getLastKnownLocation(Context context) {
        Location location = null;
        // When the SDK's location flag is off, the device is never queried, and the location set
        // on YMSdk is returned instead.
        if (YMSdk.isLocationPermissionEnabled()) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            String bestProvider = null;
            // Only enabled providers are listed. The first one is used even if it has no fix, and
            // then null comes back.
            List<String> providers = locationManager.getProviders(true);
            if (providers.size() > 0) {
                bestProvider = providers.get(0);
            }
            try {
                if (bestProvider != null && context != null) {
                    int coarsePermission = context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
                    // Either coarse or fine permission is enough to query.
                    if (coarsePermission == PackageManager.PERMISSION_GRANTED ||
                            context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        location = locationManager.getLastKnownLocation(bestProvider);
                    }
                }
            } catch (Exception ex) {
                // Location manager throws security exception when user denies permission.
                //The SDK should not crash.
                YMLogger.w("ymsdk", "Location permission issue. Please check if you have ACCESS_COARSE_LOCATION in your manifest");
            }
        } else {
            location = YMSdk.getLocation();
        }
        return location;
    }

    // gets the model name of the user's phone
    public String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;

        // startsWith is case-sensitive. Manufacturer "Maker" with model "Maker One" gives "Maker
        // One", and with model "One" it also gives "Maker One".
        if (model != null && model.startsWith(manufacturer)) {
            return model;
        } else if (manufacturer != null && model != null) {
            return manufacturer + " " + model;
        } else {
            return "unknown_model";
        }
    }
}

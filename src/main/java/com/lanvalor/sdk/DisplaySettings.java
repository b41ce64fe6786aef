/*
 * Caches the screen's pixel size, density and orientation in a lazily created singleton, so
 * callers can convert between dp and px without a Context. The values are read from the app
 * context's resources on creation and read again each time onConfigurationChanged is called. The
 * fields are volatile so a refresh made on one thread is seen by readers on others.
 */
package com.lanvalor.sdk;

import android.content.Context;
import android.util.DisplayMetrics;

import com.lanvalor.sdk.util.NullContext;
import com.lanvalor.sdk.util.YMLogger;

public class DisplaySettings implements ConfigurationListener {
    public static DisplaySettings instance;

    private volatile int heightPixels;
    private volatile int widthPixels;
    private volatile float density;
    private volatile int orientation;

    /**
     * Synchronized so that concurrent first calls build only one instance; the constructor also
     * registers that instance as a configuration listener.
     */
    public static synchronized DisplaySettings getInstance() {
        if (null == instance) {
            instance = new DisplaySettings();
        }
        return instance;
    }

    private void initialize() {
        refreshDisplayMetrics();
        ConfigurationReceiver.addListener(this);
    }

    private DisplaySettings() {
        initialize();
    }

    public int getHeightPixels() {
        return heightPixels;
    }

    public int getWidthPixels() {
        return widthPixels;
    }

    public int getOrientation() {
        return orientation;
    }

    public float getDensity() {
        return density;
    }

    public int dpToPx(int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.625 gives
        // 26.25 + 0.5 = 26.75, so 26 px.
        return (int) (dp * density + 0.5f);
    }

    public int pxToDp(int px) {
        // This truncates instead of rounding: 27 px at density 2.625 is 10.29, so 10 dp.
        return (int) (px / density);
    }

    @Override
    public void onConfigurationChanged() {
        refreshDisplayMetrics();
    }

    private void refreshDisplayMetrics() {
        Context appContext = YMSdk.getAppContext();
        // Without a usable context the old values stay, and they are all zero if no refresh has
        // succeeded yet.
        if (null != appContext && !(appContext instanceof NullContext)) {
            DisplayMetrics metrics = appContext.getResources().getDisplayMetrics();
            heightPixels = metrics.heightPixels;
            widthPixels = metrics.widthPixels;
            density = metrics.density;
            orientation = appContext.getResources().getConfiguration().orientation;
        } else {
            YMLogger.w("DisplaySettings", "SDK initialized with null context");
        }
    }
}

/*
 * Stand-in for the weather-map renderer's unit setting (com.wsi.android.framework.settings), which is not served:
 * the two unit systems the radar settings screen offers.
 */
package com.wsi.android.framework.settings;

public enum MeasurementUnitsSystem {
    ENGLISH,
    METRIC
}

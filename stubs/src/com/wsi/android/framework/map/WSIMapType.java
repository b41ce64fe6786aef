/*
 * Stand-in for the weather-map renderer's base-map type (com.wsi.android.framework.map), which is not served.
 */
package com.wsi.android.framework.map;

public enum WSIMapType {
    NORMAL,
    HYBRID,
    SATELLITE
}

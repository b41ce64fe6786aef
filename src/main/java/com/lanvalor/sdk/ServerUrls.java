/*
 * Builds the SDK's endpoint URLs from static host strings, choosing production or staging hosts
 * and an https or http scheme. Hosts are chosen at class load and again on each setUseStaging
 * call. The scheme is added by every getter call, so a change to SSL applies on the next get.
 */
package com.lanvalor.sdk;

public class ServerUrls {
    private static boolean sslEnabled = true;
    private static boolean useStaging = false;

    private final static String apiVersion = "v002";
    private static String apiUrl;
    private static String staticUrl;
    private static String trackingUrl;
    /**
     * Set once in the static block and untouched by setUseStaging, so staging and production share
     * one privacy host.
     */
    private final static String privacyUrl;

    static {
        // Picks the production hosts at class load; setUseStaging picks the hosts again.
        pickHosts();

        privacyUrl = "privacy.adnetwork.example";
    }

    public static void setSslEnabled(boolean enabled) {
        sslEnabled = enabled;
    }

    public static void setUseStaging(boolean staging) {
        useStaging = staging;
        // The host fields keep whatever pickHosts last stored, so changing the flag without this
        // call would change no URL.
        pickHosts();
    }

    private static void pickHosts() {
        if (useStaging) {
            apiUrl = "ads.stg.adnetwork.example/" + apiVersion + "/t_ads/ads";
            staticUrl = "static.adnetwork.example/stg/sdk/data/3.0/android/";
            trackingUrl = "ads.stg.adnetwork.example/v000/t_tkr/ev?";
        } else {
            apiUrl = "ads.adnetwork.example/" + apiVersion + "/t_ads/ads";
            staticUrl = "static.adnetwork.example/sdk/data/3.0/android/";
            trackingUrl = "ads.adnetwork.example/v000/t_tkr/ev?";
        }
    }

    public static String getApiUrl() {
        return  (sslEnabled ? "https://" : "http://") + apiUrl;
    }

    public static String getStaticUrl() {
        return (sslEnabled ? "https://" : "http://") + staticUrl;
    }

    public static String getTrackingUrl() {
        return (sslEnabled ? "https://" : "http://") + trackingUrl;
    }

    public static String getPrivacyUrl() {
        return (sslEnabled ? "https://" : "http://") + privacyUrl;
    }
}

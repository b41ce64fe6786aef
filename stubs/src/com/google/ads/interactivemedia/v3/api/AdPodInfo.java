/*
 * Stand-in for the IMA SDK's ad pod details (com.google.ads.interactivemedia.v3.api.AdPodInfo); see Ad.java for why.
 * Pod index 0 is the pre-roll and -1 the post-roll; the ad position counts from 1 within the pod.
 */
package com.google.ads.interactivemedia.v3.api;

public interface AdPodInfo {
    int getPodIndex();

    int getAdPosition();

    int getTotalAds();
}

/*
 * Stand-in for the IMA SDK's ad (com.google.ads.interactivemedia.v3.api.Ad): the served IMA versions have a newer
 * VideoAdPlayer than the in-tree ImaAdPlayerAdapter implements, so the IMA types it uses are stand-ins.
 */
package com.google.ads.interactivemedia.v3.api;

public interface Ad {
    boolean isLinear();

    AdPodInfo getAdPodInfo();
}

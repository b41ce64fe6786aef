package com.lanvalor.sdk.mantis;

/**
 * Marker type. ViewFactory2 turns it into a TriFrameImageComponent.
 */
public class PullViewDetails extends ViewDetails {
}

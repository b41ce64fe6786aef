package com.lanvalor.sdk.mantis;

/**
 * Marker type. PresenterFactory turns it into a TriFrameImageComponent.
 */
public class PullViewDetails extends ViewDetails {
}

/*
 * Marker ViewDetails subtype with no fields; ViewFactory turns it into an AnimatedImageView.
 */
package com.lanvalor.sdk.mantis;

public class AnimatedImageViewDetails extends ViewDetails {
}

/*
 * Marker ViewDetails subtype with no fields; ViewFactory turns it into a CountdownView.
 */
package com.lanvalor.sdk.mantis;

public class CountdownViewDetails extends ViewDetails {
}

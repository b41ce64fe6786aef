/*
 * Window details add no fields; ViewDetailsParser creates them for the "window" type.
 */
package com.lanvalor.sdk.mantis;

public class WindowViewDetails extends ViewDetails {

    public WindowViewDetails() {
    }
}

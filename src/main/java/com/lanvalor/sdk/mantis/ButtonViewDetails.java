/*
 * Holds a button's border and text colors as ARGB ints.
 */
package com.lanvalor.sdk.mantis;

import android.graphics.Color;

public class ButtonViewDetails extends ViewDetails {

    int borderColor;

    int textColor;

    /**
     * The defaults are an opaque border and text in one shared color on white; ViewDetailsParser
     * overrides each one only when its JSON color parses.
     */
    public ButtonViewDetails() {
        this.borderColor = 0xFF00A7FF;
        this.textColor = 0xFF00A7FF;
        this.setBackgroundColor(Color.WHITE);
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}

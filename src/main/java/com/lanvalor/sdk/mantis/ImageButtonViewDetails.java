/*
 * Image button details with a transparent background and a border colour defaulting to
 * ImageButtonView's initial grey. ImageButtonPresenter reads it once when constructed.
 */
package com.lanvalor.sdk.mantis;

import android.graphics.Color;

public class ImageButtonViewDetails extends ViewDetails {

    int borderColor;
    public int getBorderColor(){
        return borderColor;
    }
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public ImageButtonViewDetails(){
        setBackgroundColor(Color.TRANSPARENT);
        borderColor = 0xffe3e3e3;
    }

}

/*
 * Plain image details with a transparent background; ViewFactory builds a PlainImageView for them.
 */
package com.lanvalor.sdk.mantis;

import android.graphics.Color;

public class ImageViewDetails extends ViewDetails {

    public ImageViewDetails(){
        setBackgroundColor(Color.TRANSPARENT);
    }

}

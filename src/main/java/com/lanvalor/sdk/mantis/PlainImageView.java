/*
 * ImageView subtype with no additions; ImageViewPresenter accepts only this view type.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.widget.ImageView;

public class PlainImageView extends ImageView {
    public PlainImageView(Context context) {
        super(context);
    }
}

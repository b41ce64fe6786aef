/*
 * A ScrollTrackingView whose only addition is calling the inherited reportPosition each time it is
 * attached to a window.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;

public class AnimatedImageView extends ScrollTrackingView {
    public AnimatedImageView(Context context) {
        super(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        reportPosition();
    }
}

/*
 * A ScrollTrackingView subtype that adds nothing; WindowPresenter attaches only to this type.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;

public class WindowView extends ScrollTrackingView {

    public WindowView(Context context) {
        super(context);
    }
}

/*
 * A ScrollTrackingView subclass that adds only a Context constructor.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;

public class ClickableImageView extends ScrollTrackingView {
	public ClickableImageView(Context context) {
		super(context);
	}
}

/*
 * A ProgressBar that enable shows and raises above its siblings after calling the empty init hook,
 * and that disable hides with GONE, so it also gives up its layout space.
 */
package com.jalvilix.android.wedgie;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

public class LoadingAnimationView extends ProgressBar {
	public LoadingAnimationView(Context context) {
		super(context);
	}

	public LoadingAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadingAnimationView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void init() {
	}

	public void enable() {
		this.init();
		this.setVisibility(View.VISIBLE);
		this.bringToFront();
	}

	public void disable() {
		this.setVisibility(View.GONE);
	}
}

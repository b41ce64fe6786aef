/*
 * A FrameLayout subclass with no behaviour of its own. Its three constructors pass straight to
 * FrameLayout's matching ones, so it can be created in code or inflated from XML with attributes.
 */
package com.jalvilix.android.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root layout of the player.
 * @see android.widget.FrameLayout
 *
 */
public class JalvilixRootLayout extends FrameLayout {

	public JalvilixRootLayout(Context context) {
		super(context);
	}

	public JalvilixRootLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public JalvilixRootLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	



}

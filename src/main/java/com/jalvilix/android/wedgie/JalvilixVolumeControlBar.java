package com.jalvilix.android.wedgie;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Adds no behaviour of its own; each constructor passes straight to JalvilixControlBar.
 */
public class JalvilixVolumeControlBar extends JalvilixControlBar { 
	public JalvilixVolumeControlBar(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public JalvilixVolumeControlBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public JalvilixVolumeControlBar(Context context) {
		super(context);
	}

}

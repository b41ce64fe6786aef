/*
 * An ImageView toggled as an overlay: enable() makes it visible and moves it to the top of its
 * parent's drawing order, while disable() sets GONE, so it also stops taking layout space.
 */
package com.jalvilix.android.wedgie;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class LongtimeLoadingAnimationView extends ImageView {
	
	public LongtimeLoadingAnimationView(Context context) {
		super(context);
		init(context);
	}

	public LongtimeLoadingAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LongtimeLoadingAnimationView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}		
	
	public void init(Context context) {
	}	

	public void enable() {
		setVisibility(View.VISIBLE);
		this.bringToFront();
	}
	
	public void disable() {
		setVisibility(View.GONE);
	}
}

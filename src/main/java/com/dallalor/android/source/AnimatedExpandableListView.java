package com.dallalor.android.source;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose groups can be opened and closed with a short fade of the list. Its adapter
 * supplies the real child rows and counts through getRealChildView and getRealChildrenCount.
 */
public class AnimatedExpandableListView extends ExpandableListView {

	private static final int ANIMATION_DURATION = 200;

	public AnimatedExpandableListView(Context context) {
		super(context);
	}

	public boolean expandGroupWithAnimation(int groupPos) {
		fade();
		return expandGroup(groupPos);
	}

	public boolean collapseGroupWithAnimation(int groupPos) {
		fade();
		return collapseGroup(groupPos);
	}

	// The redrawn list fades in from 60% to full opacity.
	private void fade() {
		AlphaAnimation animation = new AlphaAnimation(0.6f, 1f);
		animation.setDuration(ANIMATION_DURATION);
		startAnimation(animation);
	}

	/**
	 * Adapter for this list: child rows and counts come from the getReal methods.
	 */
	public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

		public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);

		public abstract int getRealChildrenCount(int groupPosition);

		@Override
		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
		}

		@Override
		public final int getChildrenCount(int groupPosition) {
			return getRealChildrenCount(groupPosition);
		}
	}
}

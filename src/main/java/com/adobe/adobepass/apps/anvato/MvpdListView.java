/*
 * Builds a vertical column of buttons inside a scroll view, one per list entry and in list order.
 * The constructor does all the work, and the view keeps no state of its own afterwards.
 */
package com.adobe.adobepass.apps.anvato;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.adobe.adobepass.accessenabler.models.Mvpd;

import java.util.ArrayList;

/**
 * A scrolling list of the providers, one button per provider showing its display name. A tap
 * hands that provider to the listener.
 */
public class MvpdListView extends ScrollView {

	public interface OnUserPickupMVPDListener {
		void onPickup(Mvpd mvpd);
	}

	/**
	 * An empty list gives an empty scrolling column. The listener is captured by every button, so
	 * it must be non-null before any tap.
	 */
	public MvpdListView(Context context, ArrayList<Mvpd> mvpds, int width, final OnUserPickupMVPDListener listener) {
		super(context);
		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The loop variable is final so that each anonymous click listener captures its own
		// provider, not the last one.
		for (final Mvpd mvpd : mvpds) {
			Button button = new Button(context);
			button.setText(mvpd.getDisplayName());
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onPickup(mvpd);
				}
			});
			// A positive width fixes every button to that many pixels, and zero or a negative
			// value makes buttons fill the column's width.
			list.addView(button, new LinearLayout.LayoutParams(width > 0 ? width : LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}
}

/*
 * Builds LinearLayout params for an image. When exactly one of width and height is 0, that side is
 * derived from the bitmap's aspect ratio; both 0 or a zero-sized bitmap give wrap_content.
 */
package com.jalvilix.android.player.util;

import android.graphics.Bitmap;
import android.widget.LinearLayout;

public class ScaleUtil {

	public static LinearLayout.LayoutParams scaleImageLayout(Bitmap bm,
			double width, double height) {
		if (width == 0 && height == 0)
			return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		if (width == 0 || height == 0) {
			int w = bm.getWidth();
			int h = bm.getHeight();
			if (w == 0 || h == 0)
				return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			// Example: a 200x100 bitmap gives t=2, so width 300 with height 0 becomes height 150.
			double t = w;
			t /= h;
			if (width == 0) {
				width = t * height;
			} else {
				height = width / t;
			}
		}
		return new LinearLayout.LayoutParams((int) width, (int) height);
	}

}

/*
 * Draws a filled ribbon whose right end has a notch, in one color set through setColor; draw
 * rebuilds the path from the current bounds on every call.
 */
package com.lanvalor.sdk.mantis;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.lanvalor.sdk.DisplaySettings;

public class RibbonDrawable extends Drawable {

	private Paint paint;

	public RibbonDrawable() {
		super();

		paint = new Paint();
		// FILL_AND_STROKE with width 3 also strokes the outline, widening the shape by 1.5 pixels
		// on each side.
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setStrokeWidth(3);
		paint.setAntiAlias(true);
	}

	@Override
	public void draw(Canvas canvas) {
		// The shape runs arrowDistance past the right edge of the bounds, and the notch tip sits
		// on that edge at half height. If the bounds are 100x40 and dpToPx(15) gives 30, the
		// corners are (0,0), (130,0), (100,20), (130,40) and (0,40).
		int arrowDistance = DisplaySettings.getInstance().dpToPx(15);
		Point point1 = new Point(0, 0);
		Point point2 = new Point(getBounds().width() + arrowDistance, 0);
		Point midPoint = new Point(getBounds().width(), getBounds().height() / 2);
		Point point3 = new Point(getBounds().width() + arrowDistance, getBounds().height());
		Point point4 = new Point(0, getBounds().height());

		Path path = new Path();
		path.setFillType(Path.FillType.EVEN_ODD);
		path.lineTo(point2.x, point2.y);
		path.lineTo(midPoint.x, midPoint.y);
		path.lineTo(point3.x, point3.y);
		path.lineTo(point4.x, point4.y);
		path.lineTo(point1.x, point1.y);
		path.close();

		canvas.drawPath(path, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	public void setColor(int color) {
		paint.setColor(color);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}

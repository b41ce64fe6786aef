/*
 * Shows one of three vertically stacked frames of an image, picked by the view's relative scroll
 * position. onRelativePosition maps the position to a frame index through two thresholds, which
 * applyVisibility recomputes from the view's measured height. animateToFrame then slides a crop
 * window over the image for 250 ms and crops again on every animation step.
 */
package com.lanvalor.sdk.mantis;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.view.View;

import com.lanvalor.sdk.DisplaySettings;

public class TriFrameImageComponent extends ImagePresenter {

	private Bitmap frameBitmap = null;
	/**
	 * -1 matches no frame, so the first position seen with an image and a view always starts an
	 * animation.
	 */
	private int frameIndex = -1;
	private int scrollOffset = 0;
	private ValueAnimator animator;

	private float upperLimit = 0.61f;
	private float lowerLimit = 0.27f;

	public TriFrameImageComponent(ViewDetails backingViewDetails) {
		super(backingViewDetails);
	}

	private void showFrame(Bitmap bitmap) {
		if (view != null) {
			((ClickableImageView) view).setImageBitmap(bitmap);
		}
	}

	@Override
	public void setView(View view) {
		if (view instanceof ClickableImageView) {
			super.setView(view);
			((ClickableImageView) view).setListener(this);
			view.setOnClickListener(this);

			if (frameBitmap != null) {
				showFrame(frameBitmap);
			}
		}
	}

	@Override
	public void applyCustomization(TemplateCustomization customization) {
	}

	@Override
	public void onRelativePosition(float y) {
		super.onRelativePosition(y);
		applyVisibility();

		if (image != null && view != null) {
			int index = frameFor(y);

			if (index != frameIndex) {
				animateToFrame(index);
			}

			frameIndex = index;
		}
	}

	private void applyVisibility() {
		if (view != null) {
			// Example: a measured height of 600 on a 2000-pixel screen gives ratio 0.465, so
			// upperLimit becomes min(0.535, 0.61) = 0.535.
			float ratio = 1.55f * view.getMeasuredHeight() / DisplaySettings.getInstance().getHeightPixels();
			if (ratio > 0) {
				upperLimit = Math.min(1 - ratio, 0.61f);
			}

			// lowerLimit moves only once upperLimit leaves its default, to (1 - upperLimit) / 2, or, when
			// that is not below upperLimit, to half of |upperLimit| below it. For 0.38: (1 - 0.38) / 2 = 0.31.
			if (upperLimit != 0.61f) {
				lowerLimit = (1 - upperLimit) / 2 < upperLimit ? (1 - upperLimit) / 2 : upperLimit - Math.abs(upperLimit) / 2;
			}
		}
	}

	private int frameFor(float y) {
		return y < lowerLimit ? 2 : y < upperLimit ? 1 : 0;
	}

	// The source image holds three frames stacked vertically; scroll to the requested one.
	private void animateToFrame(int frame) {
		if (image != null) {
			int frameHeight = image.getHeight() / 3;
			// Frame 0 is the bottom third and frame 2 the top: with a 900-pixel image, frame 1
			// starts at offset 300 and frame 0 at 600.
			int offset = frameHeight * (3 - frame - 1);

			if (animator != null) {
				// end() jumps the running animation to its final value through the update
				// listener, so the new animation starts from where the old one was heading.
				animator.end();
			}

			animator = ValueAnimator.ofInt(scrollOffset, offset);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					scrollOffset = (Integer) animation.getAnimatedValue();
					updateFrameBitmap();
				}
			});
			animator.setDuration(250);
			animator.start();
		}
	}

	private void updateFrameBitmap() {
		if (image != null) {
			try {
				// A crop that falls outside the image throws and is dropped, leaving the last
				// frame shown.
				frameBitmap = Bitmap.createBitmap(image, 0, scrollOffset, image.getWidth(), image.getHeight() / 3);
				showFrame(frameBitmap);
			} catch (IllegalArgumentException ignore) {
			}
		}
	}
}

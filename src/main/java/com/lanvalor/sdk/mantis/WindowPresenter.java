/*
 * As the view scrolls, cuts a fixed-height horizontal slice from a tall image and shows it. The
 * slice moves from the image's bottom toward its top as the reported top position falls. Where
 * that movement starts depends on topThreshold, which is recomputed from the view's measured
 * height on attach and on each update. The last slice is kept so that a newly attached view shows
 * it at once.
 */
package com.lanvalor.sdk.mantis;

import android.graphics.Bitmap;
import android.view.View;

import com.lanvalor.sdk.DisplaySettings;

public class WindowPresenter extends ImagePresenter {

    /**
     * The position above which the bottom slice shows; it stays 0 until the view has a measured
     * height.
     */
    private float topThreshold;
    private Bitmap  currentBitmap = null;

    public WindowPresenter(WindowViewDetails viewDetails) {
        super(viewDetails);
    }

    private void showBitmap(Bitmap b) {
        if (this.view != null) {
            ((WindowView) this.view).setImageBitmap(b);
        }
    }

    @Override
    public void setView(View view) {
        if (view != null && view instanceof WindowView) {
            super.setView(view);

            WindowView windowView = (WindowView) this.view;
            windowView.setListener(this);
            windowView.setOnClickListener(this);

            if (this.currentBitmap != null) {
                showBitmap(this.currentBitmap);
            }
            applyVisibility();
        }
    }

    private void applyVisibility() {
        if (this.view != null) {
            // For example, a 400px-tall view on a 2000px screen gives 400*1.5/2000 = 0.3, then
            // 1-0.3 = 0.7, capped to 0.6; an 800px view gives 0.4.
            float relativeHeight = (this.view.getMeasuredHeight() * 1.5f / DisplaySettings.getInstance().getHeightPixels());
            if (relativeHeight > 0) {
                topThreshold = Math.min(1 - relativeHeight, 0.6f);
            }
        }
    }

    @Override
    public void applyCustomization(TemplateCustomization customization) {
        // no impl
    }

    @Override
    public void onRelativePosition(float relativeTopPosition) {
        super.onRelativePosition(relativeTopPosition);
        applyVisibility();

        if (image != null && view != null) {
            // The slice is 56% of the image width tall, at most the image height; a 1000px-wide
            // image gives 560px slices.
            int sampleHeight = Math.min((int) (image.getWidth() * 0.56f), image.getHeight());

            if (relativeTopPosition > topThreshold) { // bottom of image
                currentBitmap = Bitmap.createBitmap(image, 0, image.getHeight() - sampleHeight, image.getWidth(), sampleHeight);
            } else if (relativeTopPosition > 0.15f) { // move up image
                // Maps the position linearly: 0.15 gives 1 (top slice) and topThreshold gives 0
                // (bottom slice). With threshold 0.6 and position 0.375 the distance is 0.5; a
                // 1500px-tall image with 560px slices then has maxY 940 and y 470.
                float relativeDistance = 1 - (relativeTopPosition - 0.15f) / (topThreshold - 0.15f);
                int maxY = image.getHeight() - sampleHeight;
                int y = (int) (maxY - maxY * relativeDistance);
                // Slices touching either edge are skipped here, which keeps the previous bitmap.
                if (y > 0 && y + sampleHeight < image.getHeight()) {
                    currentBitmap = Bitmap.createBitmap(image, 0, y, image.getWidth(), sampleHeight);
                }
            } else { // top of image
                currentBitmap = Bitmap.createBitmap(image, 0, 0, image.getWidth(), sampleHeight);
            }
            if (currentBitmap != null) {
                showBitmap(currentBitmap);
            }
        }
    }
}

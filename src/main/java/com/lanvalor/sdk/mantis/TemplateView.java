package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.RelativeLayout;

import com.lanvalor.sdk.DisplaySettings;

/**
 * The TemplateView is a custom view class that overrides measurement and drawing functions,
 * so that it can notify its listener about size changes
 */
public class TemplateView extends RelativeLayout {

    /**
     * Holds a single listener; setListener replaces it, and null stops notifications.
     */
    SizeListener listener;

    public TemplateView(Context context) {
        super(context);
        configureClipping();
    }

    /**
     * Set children to be able to overflow the view
     */
    private void configureClipping() {
        setClipChildren(false);
        setClipToPadding(false);
    }

    public void setListener(SizeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (listener != null) {
            // Reports the sizes offered by the parent's measure specs in dp, not the measured
            // result. It fires on every measure pass, even when nothing changed.
            int widthInPx = MeasureSpec.getSize(widthMeasureSpec);
            int heightInPx = MeasureSpec.getSize(heightMeasureSpec);
            int widthInDP = DisplaySettings.getInstance().pxToDp(widthInPx);
            int heightInDP = DisplaySettings.getInstance().pxToDp(heightInPx);
            listener.onSizeChanged(widthInDP, heightInDP);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public interface SizeListener {
        /**
         * Called when the view is measured
         *
         * @param width  The new content width in DP
         * @param height The new content height in DP
         */
        void onSizeChanged(int width, int height);
    }
}

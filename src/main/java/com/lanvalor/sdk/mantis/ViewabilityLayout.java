/*
 * RelativeLayout that can cap its width and size itself as a fraction of its parent. It reports to
 * a listener both its measured size and how much of it is on screen. onMeasure adjusts the measure
 * specs before the normal measure and then reports the size. onDraw reports visible percentages
 * and invalidates itself, so while a listener is set the check repeats on every frame.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

public class ViewabilityLayout extends RelativeLayout {
    /**
     * Stored on ContainerViewDetails via setRole; nothing in this class reads it.
     */
    public enum BackgroundRole {
        UNSPECIFIED,
        PLACEMENT_BACKGROUND,
        AD_BACKGROUND
    }


    public interface ViewabilityListener{
        void onSizeChanged(int width, int height);
        void onVisibilityChanged(int widthPercentage, int heightPercentage);
    }

    // -1337 marks that no layout weight has been set
    protected float layoutWeight = -1337;
    protected int maximumWidth;
    protected ViewabilityListener listener;

    public int getMaximumWidth() {
        return maximumWidth;
    }

    public void setMaximumWidth(int maximumWidth) {
        this.maximumWidth = maximumWidth;
    }

    public float getLayoutWeight(){
        return layoutWeight;
    }

    public void setLayoutWeight(float weight){
        layoutWeight = weight;
    }

    public ViewabilityLayout(Context context){
        super(context);
        this.setBackgroundColor(Color.WHITE);
    }

    public void setListener(ViewabilityListener viewabilityListener) {
        listener = viewabilityListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(listener!=null){
            notifyVisibility();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only positive maximums clamp. A 1080 px spec with a 600 px maximum becomes 600 px in the
        // same mode.
        if(maximumWidth>0 && maximumWidth!=-28) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (width > maximumWidth) {
                int measureMode = MeasureSpec.getMode(widthMeasureSpec);
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(maximumWidth, measureMode);
            }
        }
        ViewParent parent = getParent();
        if(parent!=null && layoutWeight!=-1337){
            int w = MeasureSpec.getSize(widthMeasureSpec);
            int h = MeasureSpec.getSize(heightMeasureSpec);
            View parentView = (View)parent;
            // Requires layout params that extend MarginLayoutParams; otherwise this cast fails.
            MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
            // Weight applies to whichever spec has size 0, width first. A parent 1000 px wide,
            // weight 0.5 and margins of 10 each give 480 px. The parent's measured size is the one
            // from its latest measure.
            if(w==0){
                int base = parentView.getMeasuredWidth();
                int value = Math.round(base*layoutWeight)-params.leftMargin-params.rightMargin;
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(value,MeasureSpec.getMode(widthMeasureSpec));
            }else if(h==0){
                int base = parentView.getMeasuredHeight();
                int value = Math.round(base*layoutWeight)-params.topMargin-params.bottomMargin;
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(value,MeasureSpec.getMode(heightMeasureSpec));
            }
        }
        super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        if(listener!=null) {
            // Reports the size just measured, not the size from the previous layout.
            listener.onSizeChanged(getMeasuredWidth(), getMeasuredHeight());
        }
    }

    private void notifyVisibility(){
        if(listener!=null) {
            Rect scrollBounds = new Rect();
            // Fills the rect with the part of this view that is visible, in its own coordinates.
            getLocalVisibleRect(scrollBounds);

            int upperMargin = scrollBounds.top;
            int lowerMargin = scrollBounds.bottom;
            int rightMargin = scrollBounds.right;
            int leftMargin = scrollBounds.left;

            int width = getWidth();
            int height = getHeight();

            // Hidden size is the full size minus the visible span. A 400 px tall view with visible
            // rows 100 to 400 hides 100 px, giving a yVisibility of 75.
            int marginHeight = height + upperMargin - lowerMargin;
            int marginWidth = width + leftMargin - rightMargin;

            int yVisibility = (int) (100 - ((double) (marginHeight) / height) * 100);
            // The int cast truncates, so 74.9 becomes 74.
            int xVisibility = (int) (100 - ((double) (marginWidth) / width) * 100);

            // Rect edges beyond the view's own size force that axis to 0%.
            if (upperMargin > height || lowerMargin > height) yVisibility = 0;
            if (rightMargin > width || leftMargin > width) xVisibility = 0;

            listener.onVisibilityChanged(xVisibility,yVisibility);

        }
    }
}

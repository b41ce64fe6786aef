/*
 * Base class for presenters. It holds the bound view, a click Action, a requested visibility and a
 * map from breakpoint width to ViewDimensions. Subclasses call super.setView and register
 * themselves as the view's click listener, so onClick runs the Action with the view's context.
 * applyLayout picks the dimensions for the available width, pads the view and records that width
 * for hasDimensionsChanged.
 */
package com.lanvalor.sdk.mantis;

import android.view.View;
import android.widget.RelativeLayout;

import com.lanvalor.sdk.Action;
import com.lanvalor.sdk.DisplaySettings;
import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public abstract class ViewPresenter implements View.OnClickListener {
    protected View view;

    public static class DimensionNotFoundException extends Exception { }

    private HashMap<Integer, ViewDimensions> dimensionsByWidth;
    /**
     * -1 matches no positive breakpoint, so before the first applyLayout the previous dimensions
     * count as absent.
     */
    private int lastWidth = -1;
    protected Action action;

    private int visibility = View.VISIBLE;
    protected int backgroundColor;

    public ViewPresenter(ViewDetails viewDetails) {
        setDimensions(viewDetails.getDimensions());
    }

    public View getView() {
        return view;
    }

    public void setDimensions(HashMap<Integer, ViewDimensions> viewDimensions) {
        dimensionsByWidth = viewDimensions;
    }

    public abstract void applyCustomization(TemplateCustomization templateCustomization);

    public void setAction(Action action) {
        this.action = action;
    }

    public void setClickAction(Action action) {
        setAction(action);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setView(View view) {
        this.view = view;
    }

    /**
     * The value is kept even without a view, but it reaches a view only through a later
     * setVisibility call; setView does not apply it.
     */
    public void setVisibility(int value){
        visibility = value;
        if(view!=null) {
            applyVisibility();
        }
    }

    private void applyVisibility(){
        switch (visibility){
            case View.VISIBLE:
            case View.INVISIBLE:
            case View.GONE:
                view.setVisibility(visibility);
                break;
            // Other values are logged and not applied, though they stay stored.
            default:
                YMLogger.w("Presenter","Attempting to set invalid visibility status to view");

        }
    }

    public boolean hasDimensionsChanged(int maxWidth) throws ViewPresenter.DimensionNotFoundException {
        boolean changed = false;
        ViewDimensions previous = null;
        try {
            // A missing previous breakpoint is swallowed and treated as null, so the first call
            // with a width that has dimensions reports a change. A missing current breakpoint is
            // thrown to the caller.
            previous = findDimensions(lastWidth);
        }catch (DimensionNotFoundException dnfe){
        }
        ViewDimensions current = findDimensions(maxWidth);
        if(current!=null && !current.equals(previous)){
            changed = true;
        }
        return changed;
    }

    // Picks the dimensions of the largest width breakpoint that fits within maxWidth
    public ViewDimensions findDimensions(int maxWidth) throws DimensionNotFoundException {
        ViewDimensions effectiveDimensions;
        // Only keys above zero and no larger than maxWidth qualify. With keys 320, 600 and 1024, a
        // maxWidth of 700 gives 600, and a maxWidth of 300 throws.
        List<Integer> widths = new ArrayList<> (dimensionsByWidth.keySet());
        Collections.sort(widths);
        int max = 0;
        for (int i : widths) {
            if(i > max && i <= maxWidth) {
                max = i;
            }
        }
        if(max>0) {
            effectiveDimensions = dimensionsByWidth.get(max);
        } else {
            throw new DimensionNotFoundException();
        }
        return effectiveDimensions;
    }

    public void applyLayout(final RelativeLayout.LayoutParams params, int maxWidth){
        try {
            if (view != null) {
                ViewDimensions dimensions = findDimensions(maxWidth);
                ViewDimensions.Padding padding = dimensions.getPadding();
                DisplaySettings ds = DisplaySettings.getInstance();
                // Padding values are in dp and converted to pixels.
                view.setPadding(ds.dpToPx(padding.getLeft()),ds.dpToPx(padding.getTop()),ds.dpToPx(padding.getRight()),ds.dpToPx(padding.getBottom()));
                // The layout params are posted to the view's message queue, so they are set after
                // the current pass rather than during it.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setLayoutParams(params);
                        view.requestLayout();
                    }
                });

            }
            // Skipped when no breakpoint fits, so lastWidth keeps the last width that produced
            // dimensions. With no view it is still updated.
            lastWidth = maxWidth;
        }catch (DimensionNotFoundException ignored){
        }
    }

    @Override
    public void onClick(View v) {
        if(action!=null && v!=null){
            action.execute(v.getContext());
        }
    }

}

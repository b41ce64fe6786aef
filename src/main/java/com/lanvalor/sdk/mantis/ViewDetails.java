package com.lanvalor.sdk.mantis;

import android.graphics.Color;

import java.util.HashMap;

/**
 * Base details appropriate for all views.
 */
public abstract class ViewDetails {
    /**
     * Must be set before inflation, since the inflater calls equals on it.
     */
    String id;
    int backgroundColor;
    /**
     * Keyed by template width breakpoint.
     */
    HashMap<Integer, ViewDimensions> dimensions;

    protected ViewDetails() {
        // White by default; TextDetails sets it to 0.
        this.backgroundColor = Color.WHITE;
        this.dimensions = new HashMap<>();
    }

    /**
     * Get a mapping of dimensions to width breakpoints
     * @return The mapping of width breakpoints to dimensions
     */
    public HashMap<Integer, ViewDimensions> getDimensions() {
        // Returns the live map; TextPresenter edits its entries through it.
        return dimensions;
    }

    /**
     * A mapping of dimensions to width breakpoints
     * @param dimensions The mapping of width breakpoints to dimensions
     */
    public void setDimensions(HashMap<Integer, ViewDimensions> dimensions) {
        this.dimensions = dimensions;
    }

    public String getId() {
        return id;
    }

    public void setId(String name) {
        this.id = name;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}

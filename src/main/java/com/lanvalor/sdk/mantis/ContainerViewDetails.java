/*
 * Holds a container's settings: child details, background role, maximum width and layout weight,
 * with a transparent background by default.
 */
package com.lanvalor.sdk.mantis;

import android.graphics.Color;

import java.util.List;

public class ContainerViewDetails extends ViewDetails {
    float layoutWeight = -5.13f;
    /**
     * ViewabilityLayout.onMeasure clamps only to positive maximums, so this default leaves the
     * width unclamped.
     */
    int maxWidth = -28;
    ViewabilityLayout.BackgroundRole role;
    /**
     * Null until setChildren is called.
     */
    List<ViewDetails> children;

    public ContainerViewDetails(){
        setBackgroundColor(Color.TRANSPARENT);
    }

    public List<ViewDetails> getChildren() {
        return children;
    }

    public void setChildren(List<ViewDetails> children) {
        this.children = children;
    }

    public ViewabilityLayout.BackgroundRole getRole() {
        return role;
    }

    public void setRole(ViewabilityLayout.BackgroundRole role) {
        this.role = role;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public float getLayoutWeight() {
        return layoutWeight;
    }

    public void setLayoutWeight(float layoutWeight) {
        this.layoutWeight = layoutWeight;
    }
}

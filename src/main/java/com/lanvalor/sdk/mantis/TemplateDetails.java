/*
 * Holds the ViewDetails list for one template; it starts empty and TemplateDetailsParser replaces
 * it through setViews.
 */
package com.lanvalor.sdk.mantis;

import java.util.ArrayList;
import java.util.List;

public class TemplateDetails {

    List<ViewDetails> views = new ArrayList<>();

    public List<ViewDetails> getViews() {
        return views;
    }

    public void setViews(List<ViewDetails> views) {
        this.views = views;
    }
}

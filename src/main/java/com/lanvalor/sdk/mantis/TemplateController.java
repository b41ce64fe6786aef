package com.lanvalor.sdk.mantis;

import android.view.View;
import android.widget.RelativeLayout;

import com.lanvalor.sdk.ViewabilityEventGenerator;
import com.lanvalor.sdk.util.YMLogger;

import java.util.Collection;
import java.util.HashMap;

/**
 * The TemplateController gets notified whenever the width of its view changes, at which point it re calculates the size,
 * position and other attributes of the various views that are contained inside it.
 */
public class TemplateController implements TemplateView.SizeListener, ContainerPresenter.VisibilityListener {

    //the view that this controller oversees
    private TemplateView view;
    //the most recently observed width of the view in DPs
    private int lastWidth = -1;
    //a map of view names to ids (as declared in the view xml resources)
    private HashMap<String, Integer> viewIds;
    //a map of view names to their given presenters
    private HashMap<String, ViewPresenter> presenters;
    //the object that handles viewability updates
    private ViewabilityEventGenerator scrollHandler;

    public TemplateView getView() {
        return view;
    }

    public void setScrollHandler(ViewabilityEventGenerator scrollHandler) {
        this.scrollHandler = scrollHandler;
    }

    public TemplateController(HashMap<String, Integer> viewIds, HashMap<String, ViewPresenter> presenters, TemplateView view) {
        this.viewIds = viewIds;
        this.presenters = presenters;
        this.view = view;
        bindListener();
    }

    private void bindListener() {
        if (view != null) {
            view.setListener(this);
        }
    }

    @Override
    public void onSizeChanged(int widthInDP, int heightInDP) {
        // Height changes alone are ignored. lastWidth starts at -1 so the first notification runs.
        if (widthInDP != lastWidth) {
            YMLogger.i("TemplateController", "Adjusting Template to following width in DP - " + widthInDP);
            Collection<ViewPresenter> presenterList = presenters.values();
            boolean failedAtLeastOnce = false;
            for (ViewPresenter presenter : presenterList) {
                try {
                    // Presenters whose dimensions do not change at this width keep their current
                    // layout.
                    if (presenter.hasDimensionsChanged(widthInDP)) {
                        ViewDimensions dim = presenter.findDimensions(widthInDP);
                        RelativeLayout.LayoutParams layoutParam = MantisUtils.buildLayoutParams(dim, viewIds);
                        presenter.applyLayout(layoutParam, widthInDP);
                    }
                } catch (ViewPresenter.DimensionNotFoundException exception) {
                    // The loop continues so the remaining presenters are still laid out.
                    failedAtLeastOnce = true;
                }
            }
            // A single presenter without dimensions for this width hides the whole template.
            if (failedAtLeastOnce) {
                view.setVisibility(View.GONE);
            } else {
                view.setVisibility(View.VISIBLE);
            }
            // Recorded even after a failure, so the same width is not retried until it changes.
            lastWidth = widthInDP;
        }

    }

    /**
     * Forwards visibility percentages; they are dropped while no scroll handler is set.
     */
    @Override
    public void onVisibilityChanged(int percentageWidthVisible, int percentageHeightVisible) {
        //notify whoever else is listening for visibilty updates
        if (scrollHandler != null) {
            scrollHandler.onViewabilityChanged(percentageWidthVisible, percentageHeightVisible);
        }
    }

    public ViewPresenter getPresenter(String name) {
        // Null for an unknown name.
        return presenters.get(name);
    }

}

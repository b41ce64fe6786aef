/*
 * Collects placement ids for a header and footer wrapper, requests their data in one call and
 * builds the wrapper around the host's list or scroll view. The request is made at most once per
 * controller and is tagged with a UniqueId created at construction; after that, id changes and
 * refresh calls send nothing. When the data arrives, WrapperViewBuilder gets the container and,
 * depending on the scroll mode, the main ListView or ScrollView.
 */
package com.lanvalor.sdk.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.lanvalor.sdk.PlacementData;
import com.lanvalor.sdk.YMWrapperView;
import com.lanvalor.sdk.model.PlacementDataManager;
import com.lanvalor.sdk.util.UniqueId;
import com.lanvalor.sdk.view.WrapperViewBuilder;
import com.lanvalor.sdk.view.YMConfigurationView;

import java.util.ArrayList;
import java.util.List;

public class ScrollViewController implements PlacementDataManager.WrapperListener {

    private ViewGroup               container;

    private YMWrapperView.ScrollMode          scrollerType;

    private View                    scrollView;

    private List<String>            placementIds;

    private UniqueId                uniqueId;

    private YMConfigurationView infoView;

    private boolean                 requested;

    public ScrollViewController(YMConfigurationView infoView) {
        scrollerType = YMWrapperView.ScrollMode.UNINITIALIZED;
        this.infoView = infoView;

        placementIds = new ArrayList<String>();
        uniqueId = UniqueId.create();
        requested = false;
    }

    public void setPlacementIds(List<String> placementIds) {
        this.placementIds = placementIds;
        requestIfNeeded();
    }

    public void addPlacementIds(String placementIds) {
        if (placementIds != null) {
            // Empty entries are skipped and entries are not trimmed, so "a,,b" adds a and b, while
            // "a, b" adds a and " b".
            String[] ids = placementIds.split(",");
            for (int i = 0; i < ids.length; i++) {
                if (ids[i] != null && !ids[i].isEmpty()) {
                    this.placementIds.add(ids[i]);
                }
            }
            requestIfNeeded();
        }
    }

    private void requestPlacements() {
        if (!requested && !placementIds.isEmpty()) {
            PlacementDataManager.getInstance().requestWrapperPlacementData(placementIds, this, uniqueId);
            requested = true;
        }
    }

    public void refresh() {
        requestIfNeeded();
    }

    private void requestIfNeeded() {
        if (!requested && !placementIds.isEmpty()) {
            requestPlacements();
        }
    }

    @Override
    public void onWrapperData(PlacementData headerData, PlacementData footerData) {
        buildView(headerData, footerData);
    }

    private void buildView(PlacementData headerData, PlacementData footerData) {
        WrapperViewBuilder builder = new WrapperViewBuilder(infoView.getContext()).setPlacementData(headerData, footerData).setWrapperLocation(container);

        // The mode decides the cast, so it must match the class of the view passed to setScroller.
        // UNINITIALIZED, or any other mode, builds without a main scroller.
        switch (scrollerType) {
        case LIST_VIEW:
            builder.setMainListView((ListView) scrollView);
            break;
        case SCROLL_VIEW:
            builder.setMainScrollView((ScrollView) scrollView);
            break;
        default:
            break;
        }

        builder.build();
    }

    public void setContainer(ViewGroup location) {
        container = location;
    }

    public void setScroller(View mainScroller, YMWrapperView.ScrollMode scrollerType) {
        // A view that is neither a ListView nor a ScrollView is ignored, and the earlier scroller
        // and mode stay in place.
        if (mainScroller instanceof ListView || mainScroller instanceof ScrollView) {
            scrollView = mainScroller;
            this.scrollerType = scrollerType;
        }
    }

}

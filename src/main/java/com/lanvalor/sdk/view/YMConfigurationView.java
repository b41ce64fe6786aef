/*
 * A zero-height, full-width view that holds placement ids for a ScrollViewController, which each
 * constructor creates and which is refreshed every time the view is attached to a window. The ids
 * come from a list, from the res-auto "placementIds" XML attribute when the view is inflated, or
 * from the Builder, which also gives the controller a scroller, its mode and a container.
 */
package com.lanvalor.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.lanvalor.sdk.YMWrapperView;
import com.lanvalor.sdk.controller.ScrollViewController;

import java.util.ArrayList;
import java.util.List;

/**
 * To set the placement ids from a separate source, use the single-argument constructor and call setPlacementIds.
 */

public class YMConfigurationView extends View{
    private ScrollViewController controller;

    public YMConfigurationView(Context context) {
        super(context);
        initController();
    }

    public YMConfigurationView(Context context, List<String> placementIds){
        this(context);
        initController();
        setPlacementIds(placementIds);
    }

    public YMConfigurationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initController();
        readPlacementIds(attrs);
    }

    public YMConfigurationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initController();
        readPlacementIds(attrs);
    }

    /**
     * Used only by Builder.build; the scroller with its mode and then the container are set after
     * the ids.
     */
    private YMConfigurationView(Context context, List<String> placementIds, ViewGroup wrapperLocation, View mainScroller, YMWrapperView.ScrollMode scrollerType){
        this(context, placementIds);
        controller.setScroller(mainScroller, scrollerType);
        controller.setContainer(wrapperLocation);
    }

    private void initController(){
        controller = new ScrollViewController(this);
        // MATCH_PARENT width with zero height keeps the view from taking vertical space.
        ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        setLayoutParams(lParams);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        controller.refresh();
    }

    private void readPlacementIds(AttributeSet attrs){
        // The attribute is read as a raw string, null when absent, and handed to the controller as
        // is.
        String placementIds = attrs.getAttributeValue("http://schemas.android.com/apk/res-auto", "placementIds");
        controller.addPlacementIds(placementIds);
    }

    public void setPlacementIds(List<String> placementIds){
        controller.setPlacementIds(placementIds);
    }

    public static class Builder{
        Context context;
        List<String> placementIds;
        ViewGroup wrapperLocation;
        View mainScroller;
        /**
         * Stays UNINITIALIZED unless a mainScroller overload is called; the overload, and so the
         * mode, is chosen by the argument's declared type, and the last call wins.
         */
        YMWrapperView.ScrollMode scrollerType = YMWrapperView.ScrollMode.UNINITIALIZED;

        public Builder(Context context){
            placementIds = new ArrayList<>();
            this.context = context;
        }

        public Builder wrapperLocation(ViewGroup wrapperLocation) {
            this.wrapperLocation = wrapperLocation;
            return this;
        }

        public Builder mainScroller(ListView mainListView){
            mainScroller = mainListView;
            scrollerType = YMWrapperView.ScrollMode.LIST_VIEW;
            return this;
        }
        public Builder mainScroller(ScrollView mainScrollView){
            mainScroller = mainScrollView;
            scrollerType = YMWrapperView.ScrollMode.SCROLL_VIEW;
            return this;
        }
        public Builder addPlacementId(String placementId) {
            this.placementIds.add(placementId);
            return this;
        }

        /**
         * Ids accumulate across calls, duplicates included; a null list throws
         * NullPointerException from addAll.
         */
        public Builder addPlacementIds(List<String> placementIds){
            this.placementIds.addAll(placementIds);
            return this;
        }

        /**
         * Unset context, container and scroller are passed on as null.
         */
        public YMConfigurationView build(){
            return new YMConfigurationView(context, placementIds, wrapperLocation,mainScroller,scrollerType);
        }
    }

}

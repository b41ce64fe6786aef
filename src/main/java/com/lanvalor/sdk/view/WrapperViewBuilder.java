/*
 * Wraps an existing screen in a YMWrapperView by moving a container's current children into the
 * wrapper and attaching a list or scroll view to it. The setters only record values, and build
 * fills in whatever was not set: the Activity's content view as container, and a breadth-first
 * search of it for the first ListView or ScrollView. If either stays missing, or the context is
 * null, build logs a warning and leaves the hierarchy untouched.
 */
package com.lanvalor.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;

import com.lanvalor.sdk.PlacementData;
import com.lanvalor.sdk.YMWrapperView;
import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WrapperViewBuilder {

    private final String logTag = "WrapperViewBuilder";

    Context context;

    ViewGroup wrapperLocation;
    View mainScroller;
    PlacementData headerData;
    PlacementData footerData;


    public WrapperViewBuilder(Context context) {
        this.context = context;
    }

    public WrapperViewBuilder setWrapperLocation(ViewGroup wrapperLocation) {
        this.wrapperLocation = wrapperLocation;
        return this;
    }

    /**
     * This and setMainScrollView share one field, so the later call wins.
     */
    public WrapperViewBuilder setMainListView(ListView mainScroller) {
        this.mainScroller = mainScroller;
        return this;
    }

    public WrapperViewBuilder setMainScrollView(ScrollView mainScroller){
        this.mainScroller = mainScroller;
        return this;
    }

    /**
     * Either may be null; both are passed unchanged to setPlacementData.
     */
    public WrapperViewBuilder setPlacementData(PlacementData headerData, PlacementData footerData){
        this.headerData = headerData;
        this.footerData = footerData;
        return this;
    }


    /**
     * The resolved container and scroller are stored, so calling build again moves the first
     * wrapper inside a new one.
     */
    public void build(){
        if (context!= null) {
            if (wrapperLocation == null) {
                wrapperLocation = findContentRoot(context);
            }

            if (mainScroller == null) {
                mainScroller = findScroller(wrapperLocation);
            }

            if (wrapperLocation == null || mainScroller == null) {
                YMLogger.w(logTag, "Unable to find appropriate root or scroller. Wrapper Initialization aborted");
            } else {
                // Children are copied to a list before the wrapper is added, so the wrapper is not
                // moved into its own root and removals do not shift the indices being read.
                List<View> children = new ArrayList<>();
                int childCount = wrapperLocation.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = wrapperLocation.getChildAt(i);
                    children.add(child);
                }
                YMWrapperView wrapperView = new YMWrapperView(context);
                ViewGroup wrapperRoot = wrapperView.getRoot();
                // After the loop the wrapper is the container's only child, and the former
                // children keep their order inside its root.
                wrapperLocation.addView(wrapperView);
                for (View childView : children) {
                    wrapperLocation.removeView(childView);
                    wrapperRoot.addView(childView);
                }
                wrapperView.getController().setPlacementData(headerData, footerData);
                if(mainScroller instanceof ListView){
                    ListView listView = (ListView)mainScroller;
                    wrapperView.setListView(listView);
                } else if(mainScroller instanceof ScrollView){
                    ScrollView scrollView = (ScrollView)mainScroller;
                    wrapperView.setScrollView(scrollView);
                } else{
                    YMLogger.w(logTag, "Scroller not a supported class");
                }
            }

        } else {
            YMLogger.w(logTag, "Null Context for Wrapper Initialization Given");
        }
    }

    /**
     * Only an Activity context yields a container; any other context returns null, which makes
     * build abort unless a location was set.
     */
    private ViewGroup findContentRoot(Context context) {
        if (context instanceof Activity) {
            Activity containingActivity = (Activity) context;
            ViewGroup root = (ViewGroup) containingActivity.getWindow().findViewById(android.R.id.content);
            return root;
        } else {
            YMLogger.w(logTag, "Context for Wrapper Initialization Given");
            return null;
        }
    }


    /**
     * Breadth-first order means the shallowest match wins, and at equal depth the lower child
     * index wins: with root children [LinearLayout holding a ScrollView, ListView], the ListView
     * at depth one is chosen. The root itself is tested first, and the children of a matching view
     * are never searched.
     */
    private View findScroller(ViewGroup root) {
        View scroller = null;
        if (root != null) {

            // BFS on View hierarchy
            LinkedList<View> bfsQueue = new LinkedList<>();
            bfsQueue.offer(root);
            while (!bfsQueue.isEmpty()) {
                View curr = bfsQueue.poll();
                if (curr == null) {
                    // Null Check
                } else if (curr instanceof ListView || curr instanceof ScrollView) {
                    // Scroller Found
                    scroller = curr;
                    break;
                } else if (curr instanceof ViewGroup) {
                    // ViewGroup, add children
                    for (int i = 0; i < ((ViewGroup) curr).getChildCount(); i++) {
                        bfsQueue.offer(((ViewGroup) curr).getChildAt(i));
                    }
                }

            }

        } else {
            YMLogger.w(logTag, "Attempted to find scroller in null view hierarchy");
        }
        return scroller;
    }


}

/*
 * Wraps app content between a header and a footer placement view and drives them from the
 * scrolling of a ListView or a ScrollView. On each scroll change it works out where the visible
 * window sits within the whole content, as top and bottom fractions, and passes those to a
 * HeaderFooterController. For lists it also tells the controller which views to show based on the
 * first row that holds a placement view. A list's full height is not known, so it is estimated
 * from row heights measured as rows come into view. The class also offers animated padding changes
 * and a blended background color.
 */
package com.lanvalor.sdk;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.lanvalor.sdk.controller.HeaderFooterController;
import com.lanvalor.sdk.controller.WrapperPlacementController;
import com.lanvalor.sdk.util.YMLogger;

import java.util.HashMap;

public class YMWrapperView extends LinearLayout implements ViewTreeObserver.OnScrollChangedListener {
    /**
     * Only one scroller drives updates, chosen by scrollMode, and the setter called last decides
     * which.
     */
    private ScrollView scrollView;
    private LinearLayout rootLayout;
    private ListView listView;
    private HeaderFooterController controller;
    private YMWrapperPlacementView headerView;
    private YMWrapperPlacementView footerView;

    /**
     * Measured width in dp, refreshed on every measure pass; the padding methods use it to choose
     * 8 or 16 dp.
     */
    int widthDp;

    public enum ScrollMode{
        UNINITIALIZED,
        LIST_VIEW,
        SCROLL_VIEW
    }

    /**
     * Sentinel for placementViewIndex before any placement row has been seen.
     */
    private final int unsetPosition = -1;
    /**
     * Adapter position, not child index, of the first placement row found.
     */
    private int placementViewIndex;
    /**
     * Once this is true, visible rows are no longer scanned, and nothing in this class clears it.
     */
    private boolean placementViewFound;

    /**
     * In UNINITIALIZED mode, scroll callbacks do nothing and onAttachedToWindow registers no
     * listener.
     */
    private ScrollMode scrollMode = ScrollMode.UNINITIALIZED;
    /**
     * Maps an adapter position to the last measured pixel height of that row.
     */
    private HashMap<Integer,Integer> measuredItemHeights;

    /**
     * Content height that the scroll fractions divide by: the scroll view child's height, or the
     * estimated list total; zero means not yet known.
     */
    private int totalScrollerHeight;
    /**
     * Adapter item count, read once in setListView; it is -1 until then, which makes the
     * total-height loop run zero times.
     */
    private int listItemCount = -1;
    private final int defaultValue = -1;

    /**
     * Last first and last visible positions, so row heights are measured again only when the
     * visible range changes.
     */
    private int lastFirstVisibleItem = defaultValue;
    private int lastLastVisibleItem = defaultValue;

    public LinearLayout getRoot() {
        return rootLayout;
    }

    public HeaderFooterController getController() {
        return controller;
    }

    public YMWrapperView(Context context) {
        super(context);
        placementViewIndex = unsetPosition;
        placementViewFound = false;
        initialize();
    }

    /**
     * Previous scroll offset of the first visible row; starting at -1 means the first list scroll
     * is always processed.
     */
    private int lastTopOffset = -1;

    private void initialize() {
        // Child views must exist before attachViews, which receives the header and footer created
        // here.
        createChildViews();

        WrapperPlacementController headerController = new WrapperPlacementController();
        WrapperPlacementController footerController = new WrapperPlacementController();

        controller = new HeaderFooterController(headerController, footerController);
        controller.setScroller(this);
        controller.attachViews(headerView, footerView);

        measuredItemHeights = new HashMap<>();
    }

    /**
     * Stacks header, content root and footer vertically; header and footer start at zero height,
     * and the root's weight of 1 gives it all the remaining space.
     */
    private void createChildViews() {
        ViewGroup.LayoutParams wrapperParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        setLayoutParams(wrapperParams);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.TOP);

        headerView = new YMWrapperPlacementView(getContext());
        ViewGroup.LayoutParams headerParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0
        );
        headerView.setLayoutParams(headerParams);
        addView(headerView);

        rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        LayoutParams rootParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                1
        );
        rootLayout.setLayoutParams(rootParams);
        addView(rootLayout);

        footerView = new YMWrapperPlacementView(getContext());
        ViewGroup.LayoutParams footerParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                0
        );
        footerView.setLayoutParams(footerParams);
        addView(footerView);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // For example, a width of 1440 px at density 3.5 gives 411 dp.
        widthDp = (int) (getMeasuredWidth()/DisplaySettings.getInstance().getDensity());
    }

    /**
     * Animates the chosen padding over 500 ms, from 0 to 16 dp when the wrapper is wider than 640
     * dp, else to 8 dp; at 720 dp wide and density 2 that is 0 to 32 px. SIDES sets left and right
     * together, TOP and BOTTOM set one edge each, and the other edges keep their current values on
     * every frame.
     */
    public void expandPadding(HeaderFooterController.ViewSlot type) {
        int dpPadding = widthDp > 640 ? 16 : 8;
        final int paddingInPixels = DisplaySettings.getInstance().dpToPx(dpPadding);

        ValueAnimator animator = ValueAnimator.ofInt(0, paddingInPixels);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                switch (type) {
                    case SIDES:
                        setPadding(value, getPaddingTop(), value, getPaddingBottom());
                        break;
                    case TOP:
                        setPadding(getPaddingLeft(), value, getPaddingRight(), getPaddingBottom());
                        break;
                    case BOTTOM:
                        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), value);
                        break;
                }
            }
        });
        animator.setDuration(500);
        animator.start();

    }

    /**
     * Mirrors expandPadding, animating from the same computed size back to 0, so it always starts
     * from the full size whatever the current padding is.
     */
    public void collapsePadding(HeaderFooterController.ViewSlot type) {
        int dpPadding = widthDp > 640 ? 16 : 8;
        final int paddingInPixels = DisplaySettings.getInstance().dpToPx(dpPadding);

        ValueAnimator animator = ValueAnimator.ofInt(paddingInPixels, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                switch (type) {
                    case SIDES:
                        setPadding(value, getPaddingTop(), value, getPaddingBottom());
                        break;
                    case TOP:
                        setPadding(getPaddingLeft(), value, getPaddingRight(), getPaddingBottom());
                        break;
                    case BOTTOM:
                        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), value);
                        break;
                }
            }
        });
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Scans the visible children in order and records the adapter position of the first
     * YMPlacementView. Child i maps to position firstVisibleItem + i, so child 2 with first
     * visible position 5 gives 7; if no child is a placement view, nothing changes.
     */
    public void updateVisibleItems(int firstVisibleItem, int numVisibleItems) {
        for(int i = 0; i < numVisibleItems; i++) {
            View itemView = listView.getChildAt(i);
            if(itemView instanceof YMPlacementView) {
                placementViewIndex = i+firstVisibleItem;
                placementViewFound = true;
                break;
            }
        }
    }

    public int getTotalScrollerHeight() {
        return totalScrollerHeight;
    }

    /**
     * Example with four rows where rows 0 and 1 measured 100 and 200: rows 2 and 3 each add the
     * average of 150, for a total of 600.
     */
    private void recomputeTotalHeight() {
        int totalHeight = 0;
        int numMeasuredItems = 0;
        int measuredItemHeightTotal = 0;

        // Items not yet measured are estimated with the average of the measured ones so far
        for(int i = 0; i < listItemCount; i++) {
            if(measuredItemHeights.containsKey(i)) {
                numMeasuredItems++;
                measuredItemHeightTotal += measuredItemHeights.get(i);
                totalHeight += measuredItemHeights.get(i);
            }
            else if(numMeasuredItems > 0) {
                // Rows before the first measured row add nothing, since there is no average yet:
                // with only row 2 measured at 120 among four rows, rows 0 and 1 add 0 and row 3
                // adds 120, giving 240.
                totalHeight += (int) ((float) (measuredItemHeightTotal) / (float) (numMeasuredItems));
            }
        }

        totalScrollerHeight = totalHeight;
    }

    /**
     * Records the height of each on-screen row under its adapter position, and recomputes the
     * total only when a height is new or has changed.
     */
    private void updateItemHeights() {
        boolean shouldUpdateOriginalScrollerHeight = false;

        int numVisibleItems = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() + 1;
        // The index reaches one past the last visible child; getChildAt returns null there, and
        // the check below skips it.
        for(int i = 0; i <= numVisibleItems; i++) {
            View childView = listView.getChildAt(i);
            if(null == childView) {
                continue;
            }
            int childHeight = childView.getHeight();
            int viewHeightKey = i + listView.getFirstVisiblePosition();
            if(!measuredItemHeights.containsKey(viewHeightKey) ||
                    measuredItemHeights.get(viewHeightKey) != childHeight) {
                measuredItemHeights.put(viewHeightKey, childHeight);
                // Rows at or past the count read in setListView are stored, but they do not
                // trigger a recompute.
                if(listView.getFirstVisiblePosition() + i < listItemCount) {
                    shouldUpdateOriginalScrollerHeight = true;
                }
            }
        }

        if(shouldUpdateOriginalScrollerHeight) {
            recomputeTotalHeight();
        }
    }

    /**
     * Chooses header and footer visibility from where the first visible row sits relative to the
     * placement row. Above it, the top is shown and the bottom hidden; past it, only the footer is
     * shown; on it, the bottom is shown and the top hidden. If no placement row has been found, it
     * behaves as if the list is still above it.
     */
    private void updateControllerForScroll(int firstVisibleViewIndex) {
        if (placementViewIndex != unsetPosition) {
            if (firstVisibleViewIndex < placementViewIndex) {
                controller.showTopHideBottom();
            } else if (firstVisibleViewIndex > placementViewIndex) {
                controller.showFooterOnly();
            } else {
                controller.showBottomHideTop();
            }
        } else {
            controller.showTopHideBottom();
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for an unrecognised color string; the
     * background is set to the color halfway between the two.
     */
    public void blendBackground(String headerColor, String footerColor) {
        int headerColorId = Color.parseColor(headerColor);
        int footerColorId = Color.parseColor(footerColor);
        ArgbEvaluator evaluator = new ArgbEvaluator();
        int properBackground = (int) evaluator.evaluate(0.5f, headerColorId, footerColorId);
        setBackgroundColor(properBackground);
    }

    public void setListView(ListView listView) {
        // A null list is ignored and the current mode stays. The listener moves off any previous
        // list, and removing it before adding means a repeated call does not register twice.
        if( null != listView ) {
            if (null != this.listView) {
                this.listView.getViewTreeObserver().removeOnScrollChangedListener(this);
            }
            this.listView = listView;
            scrollMode = ScrollMode.LIST_VIEW;
            listView.getViewTreeObserver().removeOnScrollChangedListener(this);
            listView.getViewTreeObserver().addOnScrollChangedListener(this);
            // The list must already have an adapter, and the count is read only here, so later
            // changes to the data are not seen.
            listItemCount = listView.getAdapter().getCount();
            // Takes the first measurement; updateFromListView measures again while
            // totalScrollerHeight is 0.
            updateItemHeights();
        }
    }

    public void setScrollView(ScrollView scrollView) {
        if (null != scrollView) {
            // Switches the mode to SCROLL_VIEW, so a list set earlier stops driving updates;
            // removing before adding keeps a single registration.
            scrollMode = ScrollMode.SCROLL_VIEW;
            this.scrollView = scrollView;
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(this);
            scrollView.getViewTreeObserver().addOnScrollChangedListener(this);
        }
        else {
            YMLogger.w("YMWrapperView", "Attempted to set null scrollview");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers on this view's own observer once a scroller is set, so scroll events keep
        // arriving after the wrapper is attached again.
        if (ScrollMode.UNINITIALIZED != scrollMode) {
            getViewTreeObserver().removeOnScrollChangedListener(this);
            getViewTreeObserver().addOnScrollChangedListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The scroller sits inside this wrapper and is detached first, so its own observer is a
        // new floating one here; this view still holds the window's observer.
        getViewTreeObserver().removeOnScrollChangedListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onScrollChanged() {
        // The observer fires on any scroll in the view tree, so each event reads the scroller's
        // current position afresh instead of using deltas.
        switch(scrollMode) {
            case SCROLL_VIEW:
                updateFromScrollView();
                break;
            case LIST_VIEW:
                updateFromListView();
                break;
            default:
                break;
        }
    }

    /**
     * The scroll view's first child is taken as its content. For example, scrollY 300, a viewport
     * of 600 and content of 2400 give 0.125 and 0.375. If the child is missing, the previous total
     * is kept, and while the total is zero nothing is sent.
     */
    private void updateFromScrollView() {
        if(null != scrollView) {
            int topScroll = scrollView.getScrollY();
            int bottomScroll = topScroll + scrollView.getHeight();

            View mainScrollView = scrollView.getChildAt(0);
            if(null != mainScrollView) {
                totalScrollerHeight = mainScrollView.getHeight();
            }
            if(totalScrollerHeight > 0) {
                float topScrollRelative = (float) topScroll / totalScrollerHeight;
                float bottomScrollRelative = (float) bottomScroll / totalScrollerHeight;
                controller.onScroll(topScrollRelative, bottomScrollRelative);
            }
        }
    }

    private void updateFromListView() {
        // Until a total height exists, rows are measured on every event, and nothing is reported
        // while the total stays zero.
        if(null != listView && totalScrollerHeight == 0) {
            updateItemHeights();
        }
        if(null != listView && totalScrollerHeight > 0) {
            View childView = listView.getChildAt(0);
            if (null == childView) {
                return;
            }
            // How far the first visible row has scrolled off the top, in pixels.
            int topHeight = -childView.getTop();
            // The update is skipped when that offset has not changed since the last event.
            if (lastTopOffset != topHeight) {
                lastTopOffset = topHeight;
                int firstVisibleItem = listView.getFirstVisiblePosition();
                int lastVisibleItem = listView.getLastVisiblePosition();
                int numVisibleItems = lastVisibleItem - firstVisibleItem + 1;

                if (!placementViewFound) {
                    updateVisibleItems(firstVisibleItem, numVisibleItems);
                }

                updateControllerForScroll(firstVisibleItem);

                if (lastFirstVisibleItem != firstVisibleItem ||
                        lastLastVisibleItem != lastVisibleItem) {
                    updateItemHeights();
                    lastFirstVisibleItem = firstVisibleItem;
                    lastLastVisibleItem = lastVisibleItem;
                }

                // Adds the measured heights of the rows above the first visible one; unmeasured
                // rows add nothing here, though the total still counts an estimate for them.
                for (int i = 0; i < firstVisibleItem; i++) {
                    if (measuredItemHeights.containsKey(i)) {
                        topHeight = topHeight + measuredItemHeights.get(i);
                    }
                }
                int bottomHeight = topHeight + listView.getHeight();

                // Example: with rows of 100 px, first visible row 2 at top -30, a 500 px tall list
                // and a total of 1000, top is 230 and bottom 730, giving 0.23 and 0.73.
                float relativeTopDistance = (float) topHeight / (float) totalScrollerHeight;
                float relativeBottomDistance = (float) bottomHeight / (float) totalScrollerHeight;

                controller.onScroll(relativeTopDistance, relativeBottomDistance);
            }
        }
    }
}

/*
 * Coordinates a header and a footer placement around a scrolling view. Each
 * WrapperPlacementController calls checkReady, and once both have an attached view and a loaded
 * asset the pair is initialized a single time: colors are applied and blended into the scroller,
 * side padding is expanded and an empty header is shown. After that, onScroll resizes the header
 * and footer from the scroll position. The show methods expand or collapse scroller padding,
 * tracked per slot so that each change is made only once.
 */
package com.lanvalor.sdk.controller;

import com.lanvalor.sdk.PlacementData;
import com.lanvalor.sdk.YMWrapperPlacementView;
import com.lanvalor.sdk.YMWrapperView;

import java.util.HashMap;

public class HeaderFooterController {

    public enum ViewSlot {
        SIDES, TOP, BOTTOM
    }

    private WrapperPlacementController          header;

    private WrapperPlacementController          footer;

    private YMWrapperView                       scroller;

    private boolean                             initialized = false;

    /**
     * Records which padding slots are currently expanded; a slot with no entry counts as hidden.
     */
    private HashMap<ViewSlot, Boolean> slotVisibility;

    /**
     * Both controllers must be non-null, and each gets this object as its parent so it can call
     * checkReady.
     */
    public HeaderFooterController(WrapperPlacementController header, WrapperPlacementController footer) {
        this.header = header;
        this.header.setParent(this);
        this.footer = footer;
        this.footer.setParent(this);
        slotVisibility = new HashMap<ViewSlot, Boolean>();
    }

    public boolean isSlotVisible(ViewSlot type) {
        return slotVisibility.containsKey(type) ? slotVisibility.get(type).booleanValue() : false;
    }

    public void setSlotVisible(ViewSlot type, boolean isVisible) {
        slotVisibility.put(type, isVisible);
    }

    public void setScroller(YMWrapperView view) {
        scroller = view;
    }

    /**
     * Links each controller and its view in both directions.
     */
    public void attachViews(YMWrapperPlacementView header, YMWrapperPlacementView footer) {
        this.header.setView(header);
        header.setController(this.header);

        this.footer.setView(footer);
        footer.setController(this.footer);
    }

    public void setPlacementData(PlacementData headerData, PlacementData footerData) {
        header.setData(headerData);
        footer.setData(footerData);
    }

    private void applyColors() {
        footer.applyBackgroundColor();
        String footerColor = footer.getBackgroundColor();

        header.applyBackgroundColor();
        String headerColor = header.getBackgroundColor();

        scroller.blendBackground(headerColor, footerColor);
    }

    /**
     * Positions are fractions of the total scroller height. With a header max height of 100 and a
     * scroller height of 1000, relativeFooterHeight is 0.12: a top of 0.06 shows half the header,
     * and 0.12 or more hides it. The footer grows from a bottom of 0.88 to full at 1, stays full
     * until 1.12, then shrinks to zero by 1.36; a bottom of 1.24 gives 1 - 0.12 / 0.24 = 0.5.
     */
    public void onScroll(float relativeScrollLocationTop, float relativeScrollLocationBottom) {
        if (initialized) {
            if (relativeScrollLocationTop < relativeFooterHeight()) {
                float proportionToShow = 1 - ((float) relativeScrollLocationTop / (float) relativeFooterHeight());
                header.setHeightProportion(proportionToShow);
            } else {
                header.setHeightProportion(0.0f);
            }

            float scrollThatBeganDisplayingFooter = 1 - relativeFooterHeight();
            float scrollThatFullyDisplaysFooter = 1 + relativeFooterHeight();
            float scrollThatEndsDisplayingFooter = 1 + (relativeFooterHeight() * 3.0f);
            if (relativeScrollLocationBottom > scrollThatBeganDisplayingFooter && relativeScrollLocationBottom < 1) {
                float proportionToShow = 1 - ((1 - relativeScrollLocationBottom) / relativeFooterHeight());
                footer.setHeightProportion(proportionToShow);
            } else if (relativeScrollLocationBottom >= 1 && relativeScrollLocationBottom < scrollThatFullyDisplaysFooter) {
                footer.setHeightProportion(1);
            } else if (relativeScrollLocationBottom > scrollThatFullyDisplaysFooter
                    && relativeScrollLocationBottom < scrollThatEndsDisplayingFooter) {
                float nowStartedDownBy = relativeScrollLocationBottom - scrollThatFullyDisplaysFooter;
                float proportionToShow = 1 - (nowStartedDownBy / (relativeFooterHeight() * 2.0f));
                footer.setHeightProportion(proportionToShow);
            } else {
                footer.setHeightProportion(0.0f);
            }
        }

    }

    /**
     * The header view's max height is used for both header and footer, scaled by 1.2. Once
     * initialized is true, both the header view and the scroller have been non-null, because
     * initialize itself uses the scroller.
     */
    private float relativeFooterHeight() {
        float relativeMaxHeight = (float) header.getView().getMaxHeight() / scroller.getTotalScrollerHeight();
        float percentOffset = 1.2f;
        return relativeMaxHeight * percentOffset;
    }

    /**
     * setScroller must already have been called, since initialize uses the scroller.
     */
    public void checkReady() {
        if (header.isReady() && footer.isReady()) {
            initialize();
        }
    }

    private void initialize() {
        if (!initialized) {
            applyColors();
            scroller.expandPadding(ViewSlot.SIDES);
            header.showIfEmpty();
            initialized = true;
        }
    }

    /**
     * Before initialization this does nothing, and each padding change is made only when the
     * slot's recorded state differs.
     */
    public void showTopHideBottom() {
        if (initialized) {
            if (!isSlotVisible(ViewSlot.TOP)) {
                scroller.expandPadding(ViewSlot.TOP);
                setSlotVisible(ViewSlot.TOP, true);
            }
            if (isSlotVisible(ViewSlot.BOTTOM)) {
                scroller.collapsePadding(ViewSlot.BOTTOM);
                setSlotVisible(ViewSlot.BOTTOM, false);
            }
        }
    }

    public void showBottomHideTop() {
        if (initialized) {
            if (isSlotVisible(ViewSlot.TOP)) {
                scroller.collapsePadding(ViewSlot.TOP);
                setSlotVisible(ViewSlot.TOP, false);
            }
            if (!isSlotVisible(ViewSlot.BOTTOM)) {
                scroller.expandPadding(ViewSlot.BOTTOM);
                setSlotVisible(ViewSlot.BOTTOM, true);
            }
        }
    }

    public void showFooterOnly() {
        if (initialized) {
            if (isSlotVisible(ViewSlot.TOP)) {
                scroller.collapsePadding(ViewSlot.TOP);
                setSlotVisible(ViewSlot.TOP, false);
            }
            if (!isSlotVisible(ViewSlot.BOTTOM)) {
                scroller.expandPadding(ViewSlot.BOTTOM);
                setSlotVisible(ViewSlot.BOTTOM, true);
            }
        }
    }
}

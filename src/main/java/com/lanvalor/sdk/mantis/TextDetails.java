package com.lanvalor.sdk.mantis;

import android.graphics.Color;

import java.util.HashMap;

/**
 * Details for text views, such as the StyledTextView
 */
public class TextDetails extends ViewDetails {

    public TextDetails() {
        // 0 replaces the white default from ViewDetails.
        this.setBackgroundColor(0);
        this.setTextColor(Color.BLACK);
        // Until these maps are set, getMaxLinesForWidth returns -34 and getFontSizeForWidth throws
        // for any width.
        maxLines = new HashMap<>();
        fontSizes = new HashMap<>();
    }

    public StyledTextView.TextRole getRole() {
        return role;
    }

    public void setRole(StyledTextView.TextRole role) {
        this.role = role;
    }

    public HorizontalAlignment getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public void setHorizontalAlignment(HorizontalAlignment horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
    }

    public VerticalAlignment getVerticalAlignment() {
        return verticalAlignment;
    }

    public void setVerticalAlignment(VerticalAlignment verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }



    private StyledTextView.TextRole role = StyledTextView.TextRole.UNSPECIFIED;
    private HorizontalAlignment horizontalAlignment = HorizontalAlignment.LEFT;
    private VerticalAlignment verticalAlignment = VerticalAlignment.CENTER;

    private int textColor;



    public enum HorizontalAlignment {
        LEFT, RIGHT, CENTER
    }

    public enum VerticalAlignment {
        TOP, CENTER, BOTTOM
    }

    private HashMap<Integer, Integer> maxLines;

    /**
     * Get the maximum number of lines supported at a given template width.
     * Uses the widest width breakpoint that is <= the template width.
     * If there is none, -34 is returned.
     * @param templateWidth The template width
     * @return The maximum number of lines, or -34 if no breakpoint matches
     */
    public int getMaxLinesForWidth(int templateWidth) {
        // Starting at 0 means breakpoints of 0 or less are never chosen. With keys 280, 330 and
        // 440, a width of 350 picks 330, and a width of 200 picks none.
        int matchedWidth = 0;
        for (int width : maxLines.keySet()) {
            // Select widest width breakpoint that accommodates an ad of width
            if (width > matchedWidth && width <= templateWidth) {
                matchedWidth = width;
            }
        }
        if (matchedWidth > 0) {
            return maxLines.get(matchedWidth);
        } else {
            return -34;
        }
    }

    /**
     * Get the font size for a given template width.
     * Returns a font size that corresponds to the closest breakpoint width
     * that is less than or equal to templateWidth
     *
     * @param templateWidth The template width
     * @return The font size for the matched breakpoint
     */
    public int getFontSizeForWidth(int templateWidth) throws ViewPresenter.DimensionNotFoundException {
        // Same selection rule. With the TITLE defaults, width 350 gives 14, width 500 gives 16,
        // and width 250 throws.
        int matchedWidth = 0;
        for (int width : fontSizes.keySet()) {
            // Select widest width breakpoint that accommodates an ad of width
            if (width > matchedWidth && width <= templateWidth) {
                matchedWidth = width;
            }
        }
        if (matchedWidth > 0) {
            return fontSizes.get(matchedWidth);
        }
        else {
            // TextPresenter catches this and uses 12 sp.
            throw new ViewPresenter.DimensionNotFoundException();
        }
    }

    /** Mapping of Text font size to width breakpoints */
    private HashMap<Integer, Integer> fontSizes;

    /**
     * Set the font sizes for given width breakpoints
     * @param fontSizes Mapping of width breakpoints to font sizes
     */
    public void setFontSizes(HashMap<Integer, Integer> fontSizes) {
        // Stored as given, so later changes the caller makes to the map are seen here.
        this.fontSizes = fontSizes;
    }

    /**
     * Set the maximum line counts for given width breakpoints
     * @param maxLines Mapping of width breakpoints to maximum line counts
     */
    public void setMaxLines(HashMap<Integer, Integer> maxLines) {
        this.maxLines = maxLines;
    }

    /**
     * Gets the default font sizes for a given role
     * @param role The role to use
     * @return A mapping of width breakpoints to font sizes
     */
    public static HashMap<Integer, Integer> defaultFontSizes(StyledTextView.TextRole role) {
        // TITLE and CALLOUT share one table, and the other roles share a smaller one. No entry
        // covers widths below 280.
        HashMap<Integer, Integer> fontSizes = new HashMap<>();
        switch(role) {
            case TITLE:
                fontSizes.put(280, 12);
                fontSizes.put(330, 14);
                fontSizes.put(440, 16);
                break;
            case DESCRIPTION:
            case SUBTEXT:
            case UNSPECIFIED:
                fontSizes.put(280, 11);
                fontSizes.put(330, 12);
                fontSizes.put(440, 13);
                break;
            case CALLOUT:
                fontSizes.put(280, 12);
                fontSizes.put(330, 14);
                fontSizes.put(440, 16);
                break;
        }
        return fontSizes;
    }
}

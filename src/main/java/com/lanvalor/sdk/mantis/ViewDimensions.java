/*
 * Margins and Padding are small value holders whose constructors take left, right, top, bottom in
 * that order. DimensionsParser builds one ViewDimensions per template width, and
 * ContainerPresenter may swap in new margins after parsing.
 */
package com.lanvalor.sdk.mantis;

import java.util.HashMap;

/**
 * POJO class for view positioning information provided by Mantis. Includes size, static and
 * dynamic positioning properties.
 */
public class ViewDimensions {

    //Width value to be used for match parent layouts
    public static int MATCH_PARENT = -1;

    //Width to be used for wrap_content sizing
    public static int WRAP_CONTENT = -2;

    //Value to be used for rules with no specified value
    public static String NO_VALUE_RULE = "no_value_rule";

    /**
     * Width is either a size value or MATCH_PARENT or WRAP_CONTENT. It has no setter, so it is
     * fixed at construction while height can change.
     */
    private int width;
    private int height;
    private Margins margins;
    private Padding padding;

    /**
     * Maps rule name to value; a name added twice keeps the last value.
     */
    private HashMap<String, String> rules;

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Returns the live map, so changes made by the caller alter these dimensions.
     */
    public HashMap<String, String> getRules() {
        return rules;
    }

    public Margins getMargins() {
        return margins;
    }

    /**
     * Stores the reference, so one Margins object may be shared by several ViewDimensions.
     */
    public void setMargins(Margins margin) {
        this.margins = margin;
    }

    public Padding getPadding() {
        return padding;
    }

    public void setPadding(Padding padding) {
        this.padding = padding;
    }

    public ViewDimensions(int width, int height, Margins margin, Padding padding) {
        this.width = width;
        this.height = height;
        this.margins = margin;
        this.padding = padding;
        this.rules = new HashMap<>();
    }

    /**
     * The defaults are wrap content both ways, zero margins and padding, and no rules.
     */
    public ViewDimensions() {
        this(WRAP_CONTENT, WRAP_CONTENT, new Margins(), new Padding());
    }

    public void putRule(String ruleName, String ruleValue) {
        rules.put(ruleName, ruleValue);
    }

    /**
     * Shorthand for a flag-like rule, stored with NO_VALUE_RULE as its value.
     */
    public void putRule(String ruleName) {
        putRule(ruleName, NO_VALUE_RULE);
    }

    /**
     * The fields are package-private, so code in this package can change them after construction.
     */
    public static class Padding {
        int left;
        int right;
        int top;
        int bottom;

        public Padding() {
            this(0, 0, 0, 0);
        }

        /**
         * The argument order is left, right, top, bottom, unlike Android's left, top, right,
         * bottom.
         */
        public Padding(int left, int right, int top, int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }

        public int getLeft() {
            return left;
        }
        public int getRight() {
            return  right;
        }
        public int getTop() {
            return top;
        }
        public int getBottom() {
            return bottom;
        }
    }

    public static class Margins {
        int left;
        int right;
        int top;
        int bottom;

        public Margins() {
            this(0, 0, 0, 0);
        }

        /**
         * Uses the same order as Padding: left, right, top, bottom.
         */
        public Margins(int left, int right, int top, int bottom) {
            this.left = left;
            this.right = right;
            this.top = top;
            this.bottom = bottom;
        }

        public int getLeft() {
            return left;
        }
        public int getRight() {
            return  right;
        }
        public int getTop() {
            return top;
        }
        public int getBottom() {
            return bottom;
        }
    }
}

/*
 * Holds the styling options for a template format: the callout, the title and description text,
 * and the call-to-action button, each field starting at a default.
 * TemplateCustomizationDeserializer writes a field only when its JSON key is present and parses,
 * so every other field keeps the default below. Presenters read the values in applyCustomization,
 * and CtaButtonPresenter compares the button getters against these same defaults to tell whether a
 * value was customized.
 */
package com.lanvalor.sdk.mantis;

import android.graphics.Typeface;

public class TemplateCustomization {

    private int formatBackgroundColor = -789517;

    /**
     * Filled from formatMarginLeftAndRight as a whole number of pixels with the px suffix removed.
     */
    private int placementMargin = 0;

    private boolean displayCallout = true;

    private int calloutBackgroundColor = -1;

    private int calloutTextColor = -8421505;

    /**
     * Callout height, padding and font size are plain integers parsed from px strings; the
     * deserializer leaves these defaults in place on a missing or non-integer value.
     */
    private int calloutHeight = 24;

    private int calloutPadding = 0;

    private int calloutFontSize = 12;

    /**
     * Holds a Typeface style constant; the default 0 equals Typeface.NORMAL.
     */
    private int calloutFontWeight = 0;

    /**
     * Replaced from advertisingCalloutFontFamily only when MantisUtils.findTypeface returns a
     * typeface; otherwise the platform default remains.
     */
    private Typeface calloutFontFamily = Typeface.DEFAULT;

    private StyledTextView.TextTransform calloutFontTransform = StyledTextView.TextTransform.NONE;

    private int adBackgroundColor = -1;

    private int titleTextColor = -16777216;

    private Typeface titleFontFamily = Typeface.DEFAULT_BOLD;

    private int descriptionTextColor = -16777216;

    private Typeface descriptionFontFamily = Typeface.DEFAULT;

    /**
     * CtaButtonPresenter treats -1 here as unset, so a button background customized to exactly
     * this value keeps the color from ButtonViewDetails.
     */
    private int ctaButtonBackgroundColor = -1;

    /**
     * The text and border defaults are the same value, and CtaButtonPresenter compares each of
     * them against it, so setting either one to this value has no effect on the button.
     */
    private int ctaButtonTextColor = -16734209;

    private int ctaButtonBorderColor = -16734209;

    /**
     * CtaButtonPresenter ignores 0 here; any other value, parsed from btnBorderRadius, is passed
     * on to the button style.
     */
    private int ctaCornerRadii = 0;

    /**
     * Becomes false only when btnBoxShadow is exactly none.
     */
    private boolean ctaDisplayBoxShadow = true;

    /**
     * Never assigned in this class, so getSpareValue always returns 0.
     */
    private int spareValue = 0;

    public int getFormatBackgroundColor() {
        return formatBackgroundColor;
    }

    public void setFormatBackgroundColor(int formatBackgroundColor) {
        this.formatBackgroundColor = formatBackgroundColor;
    }

    public int getPlacementMargin() {
        return placementMargin;
    }

    public void setPlacementMargin(int placementMargin) {
        this.placementMargin = placementMargin;
    }

    public boolean getDisplayCallout() {
        return displayCallout;
    }

    public void setDisplayCallout(boolean displayCallout) {
        this.displayCallout = displayCallout;
    }

    public int getCalloutBackgroundColor() {
        return calloutBackgroundColor;
    }

    public void setCalloutBackgroundColor(int calloutBackgroundColor) {
        this.calloutBackgroundColor = calloutBackgroundColor;
    }

    public int getCalloutTextColor() {
        return calloutTextColor;
    }

    public void setCalloutTextColor(int calloutTextColor) {
        this.calloutTextColor = calloutTextColor;
    }

    public int getCalloutHeight() {
        return calloutHeight;
    }

    public void setCalloutHeight(int calloutHeight) {
        this.calloutHeight = calloutHeight;
    }

    public int getCalloutPadding() {
        return calloutPadding;
    }

    public void setCalloutPadding(int calloutPadding) {
        this.calloutPadding = calloutPadding;
    }

    public int getCalloutFontSize() {
        return calloutFontSize;
    }

    public void setCalloutFontSize(int calloutFontSize) {
        this.calloutFontSize = calloutFontSize;
    }

    public int getCalloutFontWeight() {
        return calloutFontWeight;
    }

    public void setCalloutFontWeight(final int calloutFontWeight) {
        this.calloutFontWeight = calloutFontWeight;
    }

    public void setCalloutFontFamily(Typeface calloutFontFamily) {
        this.calloutFontFamily = calloutFontFamily;
    }

    public StyledTextView.TextTransform getCalloutFontTransform() {
        return calloutFontTransform;
    }

    public void setCalloutFontTransform(StyledTextView.TextTransform calloutFontTransform) {
        this.calloutFontTransform = calloutFontTransform;
    }

    public int getAdBackgroundColor() {
        return adBackgroundColor;
    }

    public void setAdBackgroundColor(int adBackgroundColor) {
        this.adBackgroundColor = adBackgroundColor;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public void setTitleTextColor(int titleTextColor) {
        this.titleTextColor = titleTextColor;
    }

    public Typeface getTitleFontFamily() {
        return titleFontFamily;
    }

    public void setTitleFontFamily(Typeface titleFontFamily) {
        this.titleFontFamily = titleFontFamily;
    }

    public int getDescriptionTextColor() {
        return descriptionTextColor;
    }

    public void setDescriptionTextColor(int descriptionTextColor) {
        this.descriptionTextColor = descriptionTextColor;
    }

    public Typeface getDescriptionFontFamily() {
        return descriptionFontFamily;
    }

    public void setDescriptionFontFamily(Typeface descriptionFontFamily) {
        this.descriptionFontFamily = descriptionFontFamily;
    }

    public int getCtaButtonBackgroundColor() {
        return ctaButtonBackgroundColor;
    }

    public void setCtaButtonBackgroundColor(int ctaButtonBackgroundColor) {
        this.ctaButtonBackgroundColor = ctaButtonBackgroundColor;
    }

    public int getCtaButtonTextColor() {
        return ctaButtonTextColor;
    }

    public void setCtaButtonTextColor(int ctaButtonTextColor) {
        this.ctaButtonTextColor = ctaButtonTextColor;
    }

    public int getCtaButtonBorderColor() {
        return ctaButtonBorderColor;
    }

    public void setCtaButtonBorderColor(int ctaButtonBorderColor) {
        this.ctaButtonBorderColor = ctaButtonBorderColor;
    }

    public int getCtaCornerRadii() {
        return ctaCornerRadii;
    }

    public void setCtaCornerRadii(int ctaCornerRadii) {
        this.ctaCornerRadii = ctaCornerRadii;
    }

    public void setCtaDisplayBoxShadow(boolean ctaDisplayBoxShadow) {
        this.ctaDisplayBoxShadow = ctaDisplayBoxShadow;
    }

    public int getSpareValue() {
        return spareValue;
    }
}

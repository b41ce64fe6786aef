/*
 * Binds a TextDetails model to a StyledTextView. setView must come first: it rejects other view
 * types, registers the presenter as click listener and applies role, gravity and text style; until
 * then applyCustomization and applyTextStyle leave the view alone. Text, text color and background
 * color live in presenter fields and reach the view through applyTextStyle, which truncates and
 * transforms the text per role. applyLayout picks font size and line limit from the details' width
 * breakpoints, then defers to the base class.
 */
package com.lanvalor.sdk.mantis;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.lanvalor.sdk.util.YMLogger;

import java.util.HashMap;

public class TextPresenter extends ViewPresenter {

    /**
     * The same object passed to super; applyCustomization changes its dimensions and font sizes,
     * so the changes reach later applyLayout calls.
     */
    TextDetails details;

    /**
     * Starts from the details' color; customization overrides it here, not in the details.
     */
    int textColor;
    StyledTextView.TextTransform transformMode = StyledTextView.TextTransform.NONE;

    /**
     * Starts empty so applyTextStyle keeps the view's existing text until setText supplies
     * non-empty text.
     */
    String text = "";

    public TextPresenter(TextDetails textViewDetails) {
        super(textViewDetails);
        details = textViewDetails;
        textColor = textViewDetails.getTextColor();
    }

    @Override
    public void setView(View view) {
        // TemplateViewInflater catches this exception, logs it and does not register the
        // presenter.
        if(!(view instanceof StyledTextView)) {
            throw new IllegalArgumentException("Registering Invalid View Type - "+view.getClass().getName());
        }
        this.view = view;
        this.view.setOnClickListener(this);
        applyVisibility();
    }

    private void applyVisibility() {
        // The role is set first so StyledTextView applies its role defaults; applyTextStyle runs
        // last so the presenter's text color replaces the role's color.
        StyledTextView textView = (StyledTextView) view;
        textView.setRole(details.getRole());
        switch (details.getHorizontalAlignment()) {
            case LEFT:
                textView.setGravity(Gravity.LEFT);
                break;
            case CENTER:
                textView.setGravity(Gravity.CENTER_HORIZONTAL);
                break;
            case RIGHT:
                textView.setGravity(Gravity.RIGHT);
                break;
        }
        // Keep the horizontal alignment when applying the vertical one
        switch (details.getVerticalAlignment()) {
            case TOP:
                // TextView.setGravity adds a default vertical gravity, so after LEFT getGravity
                // returns LEFT|TOP; masking keeps only LEFT before OR-ing, e.g. giving LEFT|BOTTOM
                // instead of having TOP and BOTTOM both set.
                textView.setGravity((textView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
                break;
            case CENTER:
                textView.setGravity((textView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.CENTER_VERTICAL);
                break;
            case BOTTOM:
                textView.setGravity((textView.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.BOTTOM);
                break;
        }
        applyTextStyle();
    }

    @Override
    public void applyCustomization(TemplateCustomization customization) {
        // With no view yet, the customization is dropped rather than stored for later.
        if(this.view != null) {
            StyledTextView textView = (StyledTextView)this.view;
            switch (details.getRole()) {
                // Each customization value is compared with a fixed value treated as not specified
                // and overrides only when it differs; SUBTEXT and UNSPECIFIED roles are not
                // customized and only get applyTextStyle.
                case CALLOUT:
                    // Hide callout if necessary
                    if (customization.getDisplayCallout()) {
                        textView.setVisibility(View.VISIBLE);
                    } else {
                        textView.setVisibility(View.GONE);
                    }
                    // Set background color of callout if specified
                    if (customization.getCalloutBackgroundColor() != -1) {
                        this.backgroundColor = customization.getCalloutBackgroundColor();
                    }
                    // Set text color of callout if specified
                    if (customization.getCalloutTextColor() != -8421505) {
                        this.textColor = customization.getCalloutTextColor();
                    }
                    // Apply callout padding if specified
                    if (customization.getCalloutPadding() > 0) {
                        int padding = customization.getCalloutPadding();
                        // Padding goes onto every breakpoint's dimensions, so it holds whichever
                        // template width applyLayout later matches.
                        for (ViewDimensions dimensions : details.getDimensions().values()) {
                            ViewDimensions.Padding viewPadding = new ViewDimensions.Padding(padding, padding, padding, padding);
                            dimensions.setPadding(viewPadding);
                        }
                    }
                    // Apply callout height if specified
                    if (customization.getCalloutHeight() != 24) {
                        for (ViewDimensions dimensions : details.getDimensions().values()) {
                            dimensions.setHeight(customization.getCalloutHeight());
                        }
                    }
                    // Set text size of callout if specified
                    if (customization.getCalloutFontSize() != 12) {
                        // The single breakpoint 280 replaces the whole map: a template of width
                        // 320 matches 280 and gets the custom size, while one of width 250 matches
                        // nothing and applyLayout falls back to 12.
                        HashMap<Integer, Integer> overriddenFontSize = new HashMap<>();
                        overriddenFontSize.put(280, customization.getCalloutFontSize());
                        details.setFontSizes(overriddenFontSize);
                    }
                    // Set text weight of callout
                    textView.setTypeface(null, customization.getCalloutFontWeight());
                    // Set text transform method for callout
                    this.transformMode = customization.getCalloutFontTransform();
                    break;
                case TITLE:
                    // Set text color of title if specified
                    if (customization.getTitleTextColor() != -16777216) {
                        this.textColor = customization.getTitleTextColor();
                    }
                    // Set text font family of title
                    textView.setTypeface(customization.getTitleFontFamily());
                    break;
                case DESCRIPTION:
                    // Set text color of description if specified
                    if (customization.getDescriptionTextColor() != -16777216) {
                        this.textColor = customization.getDescriptionTextColor();
                    }
                    // Set text font family of description
                    textView.setTypeface(customization.getDescriptionFontFamily());
                    break;
            }
            // Reapplied so overridden colors and the transform mode reach the view right away.
            applyTextStyle();
        }
    }




    /**
     * Set the text for the TextView
     *
     * @param text The text for this view to display
     */
    public void setText(String text) {
        // Null or empty text leaves the currently shown text in place; only the colors are pushed
        // again.
        this.text = text;
        applyTextStyle();
    }

    /**
     * Apply the display text, background color and text color to the StyledTextView
     */
    private void applyTextStyle() {
        if (view != null) {
            StyledTextView tv = (StyledTextView) view;
            if (this.text != null && !this.text.isEmpty()) {
                String textToDisplay = text;
                // UNSPECIFIED matches no case, so its text is shown whole and untransformed.
                switch (details.getRole()) {
                    case CALLOUT:
                        // A 30-character callout becomes its first 21 characters plus "...", 24
                        // characters, and is then transformed, so the ellipsis is counted outside
                        // the limit.
                        textToDisplay = buildText(21, MantisUtils.TruncateMode.TRAILING, transformMode);
                        break;
                    case TITLE:
                        textToDisplay = buildText(25, MantisUtils.TruncateMode.TRAILING, transformMode);
                        break;
                    case DESCRIPTION:
                        textToDisplay = buildText(60, MantisUtils.TruncateMode.TRAILING, transformMode);
                        break;
                    case SUBTEXT:
                        textToDisplay = buildText(20, MantisUtils.TruncateMode.TRAILING, transformMode);
                        break;
                }
                tv.setText(textToDisplay);
            }
            tv.setBackgroundColor(backgroundColor);
            tv.setTextColor(textColor);
        }
    }

    /**
     * Build a cross platform consistent text for display
     *
     * @param maxCharacters Maximum characters supported
     * @param truncateMode  Definition of truncation
     * @param transformMode How the text should be transformed
     * @return The display text for the ad unit
     */
    private String buildText(int maxCharacters, MantisUtils.TruncateMode truncateMode, StyledTextView.TextTransform transformMode) {
        // Truncation runs before the transform; truncateText reads the first character, which the
        // non-empty check in applyTextStyle ensures exists.
        String truncated = MantisUtils.truncateText(this.text, maxCharacters, truncateMode);
        String transformed = MantisUtils.transformText(truncated, transformMode);
        return transformed;
    }

    @Override
    public void applyLayout(RelativeLayout.LayoutParams params, int templateWidth) {
        if(this.view != null) {
            // Used when no font-size breakpoint is at or below the template width, e.g. default
            // sizes with a width of 250.
            int fontSize = 12;
            try {
                fontSize = details.getFontSizeForWidth(templateWidth);
            } catch (DimensionNotFoundException exception) {
                YMLogger.w("TextPresenter", "Error applying layout to specific template width, reverting to fallback font size");
            }
            StyledTextView tv = (StyledTextView) view;
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
            // The line limit is changed only when a breakpoint matches with a positive count;
            // otherwise the view keeps its previous limit.
            int maxLines = details.getMaxLinesForWidth(templateWidth);
            if(maxLines != -34 && maxLines > 0) {
                StyledTextView styledTextView = (StyledTextView)this.view;
                styledTextView.setMaxLines(maxLines);
            }
        }
        // Runs even when no view is set, so the base class always receives the params.
        super.applyLayout(params, templateWidth);
    }
}

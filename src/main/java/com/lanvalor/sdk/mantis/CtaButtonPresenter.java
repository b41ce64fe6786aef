/*
 * Presents a call-to-action button: it holds colors, border width, label text and a width bucket,
 * pushes the colors to the ButtonView through applyStyle and picks the label from the bucket. The
 * ButtonView reports its measured width through onMeasuredWidth, which maps it with sizeForWidth
 * and re-renders only when the bucket changes. Setters and applyCustomization update fields and
 * restyle at once when a view is bound; otherwise the values wait for setView.
 */
package com.lanvalor.sdk.mantis;

import android.view.View;

public class CtaButtonPresenter extends ViewPresenter implements ButtonView.MeasureListener {

    /**
     * Width buckets from narrowest to widest; applyVisibility uses the current one to choose
     * between the arrow, the text, or both.
     */
    public enum ButtonSize {
        ICON,
        SMALL,
        MEDIUM,
        LARGE,
        EXTRA_LARGE
    }

    private int borderColor;
    private int textColor;
    private float borderWidth;
    private ButtonSize size = ButtonSize.ICON;
    /**
     * Until setButtonText is called the label is the arrow glyph, so every bucket shows only the
     * arrow.
     */
    private String text = "➔";


    public CtaButtonPresenter(ButtonViewDetails details) {
        super(details);
        this.backgroundColor = details.getBackgroundColor();
        this.borderColor = details.getBorderColor();
        this.textColor = details.getTextColor();
        this.borderWidth = 2.5f;
    }

    @Override
    public void setView(View view) {
        // Rejecting other view types here is what lets applyVisibility and updateStyle cast view
        // to ButtonView without checking.
        if (!(view instanceof ButtonView)) {
            throw new IllegalArgumentException("Registering Invalid View Type - " + view.getClass().getName());
        }
        super.setView(view);
        ButtonView buttonView = (ButtonView) this.view;
        buttonView.applyStyle(backgroundColor, borderColor, textColor, borderWidth);
        buttonView.setListener(this);
        buttonView.setOnClickListener(this);
        applyVisibility();
    }

    @Override
    public void applyCustomization(TemplateCustomization customization) {
        // Each value is taken only when it differs from TemplateCustomization's starting default,
        // so a value set explicitly to that default leaves this presenter's color unchanged.
        if (customization.getCtaButtonBackgroundColor() != -1) {
            backgroundColor = customization.getCtaButtonBackgroundColor();
        }

        if (customization.getCtaButtonBorderColor() != -16734209) {
            borderColor = customization.getCtaButtonBorderColor();
        }

        if (customization.getCtaButtonTextColor() != -16734209) {
            textColor = customization.getCtaButtonTextColor();
        }

        if (customization.getCtaCornerRadii() != 0) {
            borderWidth = customization.getCtaCornerRadii();
        }
        updateStyle();
    }


    public void setButtonText(String buttonText) {
        this.text = buttonText;
        applyVisibility();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        updateStyle();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        updateStyle();
    }


    @Override
    public void onMeasuredWidth(int widthInDP) {
        ButtonSize updatedState = sizeForWidth(widthInDP);
        // Width changes inside one bucket, such as 120 to 125 dp (both SMALL), cause no text
        // update.
        if (updatedState != size) {
            size = updatedState;
            applyVisibility();
        }
    }

    private void applyVisibility() {
        if (view != null) {
            ButtonView buttonView = (ButtonView) view;
            // The text is shortened through MantisUtils.truncateText with a limit of 13 in
            // trailing mode, and that result is shared by the SMALL through EXTRA_LARGE cases.
            final String truncatedText = MantisUtils.truncateText(text, 13, MantisUtils.TruncateMode.TRAILING);
            switch (size) {
                case ICON:
                    buttonView.setText("➔");
                    break;
                case SMALL:
                case MEDIUM:
                case LARGE:
                    buttonView.setText(truncatedText);
                    break;
                case EXTRA_LARGE:
                    // Only the widest bucket shows the text and the arrow together, separated by
                    // two spaces.
                    buttonView.setText(truncatedText + "  ➔");
                    break;
            }
        }
    }

    /**
     * With no view bound yet, new style values are only stored; setView applies them later.
     */
    private void updateStyle() {
        if (view != null) {
            ((ButtonView) view).applyStyle(backgroundColor, borderColor, textColor, borderWidth);
        }
    }


    /**
     * Thresholds are tested from widest down and each bound is inclusive: 215 dp or more gives
     * EXTRA_LARGE, 150 dp gives MEDIUM (at least 130, under 160), and anything below 115 dp gives
     * ICON.
     */
    public static ButtonSize sizeForWidth(int widthInDP) {
        return widthInDP >= 215 ? ButtonSize.EXTRA_LARGE
                : widthInDP >= 160 ? ButtonSize.LARGE
                : widthInDP >= 130 ? ButtonSize.MEDIUM
                : widthInDP >= 115 ? ButtonSize.SMALL
                : ButtonSize.ICON;
    }

}

/*
 * Builds a horizontal ribbon with a RibbonDrawable background and two alternative text areas: a
 * single label, and an original and special price pair that starts hidden. The getters expose the
 * child views so a caller can fill them and switch which one shows.
 */
package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvalor.sdk.DisplaySettings;

/**
 * Promo ribbon drawn by a RibbonDrawable: one regular text, or an original price (struck through)
 * beside a special price.
 */
public class RibbonView extends LinearLayout {

    private RibbonDrawable ribbonDrawable;
    private TextView regularText;
    private LinearLayout priceChangeContainer;
    private TextView originalPrice;
    private TextView specialPrice;

    public RibbonView(Context context) {
        super(context);
        setGravity(Gravity.CENTER_VERTICAL);
        ribbonDrawable = new RibbonDrawable();
        setBackground(ribbonDrawable);

        regularText = new TextView(context);
        addView(regularText);

        priceChangeContainer = new LinearLayout(context);
        originalPrice = new TextView(context);
        // ORing in the strike-through flag keeps the TextView's existing paint flags.
        originalPrice.setPaintFlags(originalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        specialPrice = new TextView(context);
        // A 6 dp left padding, turned into pixels through DisplaySettings, separates the special
        // price from the original.
        specialPrice.setPadding(DisplaySettings.getInstance().dpToPx(6), 0, 0, 0);
        priceChangeContainer.addView(originalPrice);
        priceChangeContainer.addView(specialPrice);
        // GONE takes no layout space, so the ribbon shows only the regular label until a caller
        // makes the price pair visible.
        priceChangeContainer.setVisibility(View.GONE);
        addView(priceChangeContainer);
    }

    public RibbonDrawable getRibbonDrawable() {
        return ribbonDrawable;
    }

    public TextView getRegularText() {
        return regularText;
    }

    public TextView getOriginalPrice() {
        return originalPrice;
    }

    public TextView getSpecialPrice() {
        return specialPrice;
    }

    /**
     * The return type is View, so callers can change visibility but cannot add children without a
     * cast.
     */
    public View getPriceChangeContainer() {
        return priceChangeContainer;
    }
}

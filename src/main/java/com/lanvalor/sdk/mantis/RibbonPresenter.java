/*
 * Shows a ribbon through a RibbonView, filling it from a RibbonConfiguration in one of two
 * layouts: a single regular text, or a price-change pair of original and special prices.
 */
package com.lanvalor.sdk.mantis;

import android.view.View;

public class RibbonPresenter extends ViewPresenter {

    private RibbonConfiguration configuration;

    public RibbonPresenter(ViewDetails details) {
        super(details);
    }

    public void setConfiguration(RibbonConfiguration config) {
        this.configuration = config;
        applyVisibility();
    }

    /**
     * Runs only when both a view and a configuration exist; because setView does not call it, a
     * configuration set before the view is bound is not shown until setConfiguration is called
     * again.
     */
    private void applyVisibility() {
        if (view != null && configuration != null) {
            RibbonView ribbonView = (RibbonView) this.view;
            ribbonView.getRibbonDrawable().setColor(configuration.getBackgroundColor());
            // The background color is set for every mode, so a mode with no case changes only that
            // color.
            switch (configuration.getMode()) {
                case PRICE_CHANGE:
                    ribbonView.getRegularText().setVisibility(View.GONE);
                    ribbonView.getOriginalPrice().setTextColor(configuration.getPrimaryTextColor());
                    ribbonView.getOriginalPrice().setText(configuration.getPrimaryText());
                    ribbonView.getSpecialPrice().setTextColor(configuration.getSecondaryTextColor());
                    ribbonView.getSpecialPrice().setText(configuration.getSecondaryText());
                    ribbonView.getPriceChangeContainer().setVisibility(View.VISIBLE);
                    break;
                case REGULAR:
                    ribbonView.getPriceChangeContainer().setVisibility(View.GONE);
                    ribbonView.getRegularText().setTextColor(configuration.getPrimaryTextColor());
                    ribbonView.getRegularText().setText(configuration.getPrimaryText());
                    ribbonView.getRegularText().setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void applyCustomization(TemplateCustomization customization) {
        // Nothing to Implement
    }

    @Override
    public void setView(View view) {
        // Views that are not a RibbonView are dropped without error, which keeps the RibbonView
        // cast in applyVisibility valid.
        if (view instanceof RibbonView) {
            super.setView(view);
        }
    }
}

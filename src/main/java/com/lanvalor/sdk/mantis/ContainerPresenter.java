/*
 * Presents a container view, which must be a ViewabilityLayout, from ContainerViewDetails: it sets
 * background, maximum width, layout weight and clipping, and gives ad backgrounds a bordered
 * drawable. Template customization can override the background color and, for placement
 * backgrounds, the side margins, then re-applies the styling if a view is attached. The presenter
 * listens to the layout for size and visibility changes. Size changes set a visible flag, and
 * visibility percentages go to registered listeners only while that flag is true.
 */
package com.lanvalor.sdk.mantis;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;

import com.lanvalor.sdk.DisplaySettings;
import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;
import java.util.List;

public class ContainerPresenter extends ViewPresenter implements ViewabilityLayout.ViewabilityListener {

    private ContainerViewDetails details;

    public static interface VisibilityListener {
        public void onVisibilityChanged(int widthPercentage, int heightPercentage);
    }

    /**
     * Listeners are notified in registration order; a listener registered twice is kept twice and
     * notified once per registration.
     */
    private List<VisibilityListener> visibilityListeners;
    /**
     * True only while the last reported size has both width and height above zero; it starts
     * false.
     */
    private boolean visible;

    public void addVisibilityListener(VisibilityListener l) {
        if (l != null) {
            visibilityListeners.add(l);
        }
        else {
            YMLogger.w("ContainerPresenter", "Attempted to add null VisibilityListener");
        }
    }

    public ContainerPresenter(ContainerViewDetails containerViewDetails) {
        super(containerViewDetails);
        details = containerViewDetails;

        visibilityListeners = new ArrayList<>();
        this.backgroundColor = containerViewDetails.getBackgroundColor();
        visible = false;
    }

    @Override
    public void setView(View view) {
        if (view instanceof ViewabilityLayout) {
            super.setView(view);

            // The presenter itself handles clicks on the container.
            this.view.setOnClickListener(this);
            applyVisibility();
        }
        else {
            throw new IllegalArgumentException("Registering Invalid View Type - " + view.getClass().getName());
        }
    }

    @Override
    public void applyCustomization(TemplateCustomization customization) {
        // A value of -1 in the customization means no ad background color, so the details' color
        // stays in place.
        if (details.getRole() == ViewabilityLayout.BackgroundRole.AD_BACKGROUND &&
                customization.getAdBackgroundColor() != -1) {
            setBackgroundColor(customization.getAdBackgroundColor());
        }
        else if (details.getRole() == ViewabilityLayout.BackgroundRole.PLACEMENT_BACKGROUND) {
            setBackgroundColor(customization.getFormatBackgroundColor());

            if (customization.getPlacementMargin() != 0) {
                int margin = customization.getPlacementMargin();
                // Margins take left, right, top, bottom, so only left and right get the margin.
                // One Margins object is shared by the dimensions of every template width.
                ViewDimensions.Margins customMargin = new ViewDimensions.Margins(margin, margin,
                        0, 0);
                for (ViewDimensions dimensions:details.getDimensions().values()) {
                    dimensions.setMargins(customMargin);
                }
            }
        }

        // Customization may arrive before setView; in that case setView applies the styling when
        // the view comes.
        if (this.view != null) {
            applyVisibility();
        }
    }

    private void applyVisibility() {
        ViewabilityLayout containerView = ((ViewabilityLayout) this.view);
        containerView.setListener(this);
        containerView.setBackgroundColor(this.getBackgroundColor());

        // -28 marks that no maximum width is set
        int maxWidth = -28;
        if (details.getMaxWidth() != -28) {
            maxWidth = DisplaySettings.getInstance().dpToPx(details.getMaxWidth());
        }
        containerView.setMaximumWidth(maxWidth);

        // -5.13F marks that no layout weight is set
        if (details.getLayoutWeight() != -5.13F) {
            containerView.setLayoutWeight(details.getLayoutWeight());
        }

        // Ad backgrounds swap the plain color set above for a drawable of the same color with a
        // fixed-color 1dp border.
        if (details.getRole() == ViewabilityLayout.BackgroundRole.AD_BACKGROUND) {
            GradientDrawable adBackgroundDrawable = new GradientDrawable();
            adBackgroundDrawable.setColor(this.backgroundColor);
            adBackgroundDrawable.setStroke(DisplaySettings.getInstance().dpToPx(1),
                    0xFFE3E3E3);

            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                containerView.setBackground(adBackgroundDrawable);
            }
            else {
                containerView.setBackgroundDrawable(adBackgroundDrawable);
            }
        }

        // Turning clipping off lets children draw over the padding and outside the container's
        // bounds.
        containerView.setClipToPadding(false);
        containerView.setClipChildren(false);
    }

    @Override
    public void onVisibilityChanged(int widthPercentage, int heightPercentage) {
        if (visible) {
            for (ContainerPresenter.VisibilityListener v : visibilityListeners) {
                if (v != null) {
                    v.onVisibilityChanged(widthPercentage, heightPercentage);
                }
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h) {
        // A zero width or height, as before layout, marks the container not visible and mutes
        // onVisibilityChanged.
        visible = (w > 0) && (h > 0);
    }

}

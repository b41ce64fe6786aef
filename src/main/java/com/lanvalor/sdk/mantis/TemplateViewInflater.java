package com.lanvalor.sdk.mantis;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.lanvalor.sdk.util.YMLogger;

import java.util.HashMap;

/**
 * Builds out native template views
 */
public class TemplateViewInflater {

    /**
     * These maps live on the instance and are never cleared, so every inflate call on one inflater
     * extends them, and each controller gets the same map objects.
     */
    private HashMap<String, Integer> viewIds = new HashMap<>();
    private HashMap<String, ViewPresenter> presenters = new HashMap<>();

    private DisplayMetrics displayMetrics;
    private TemplateCustomization customizations;

    private ViewFactory viewFactory;


    /**
     * The core method for creating a native template view
     *
     * @param parent The template view's parent context
     * @param template The resolved template details
     * @return The view controller for the inflated view
     */
    public TemplateController inflate(Context parent, TemplateDetails template) {
        // Create the layout
        TemplateView layout = new TemplateView(parent);
        // Assign identifiers to all views to link relative placement
        assignViewIds(template);
        // Loop on child views and populate
        for (ViewDetails viewDetails : template.getViews()) {
            // Ids are assigned for the whole tree before any view is built, so a rule can name a
            // view declared after it. buildLayoutParams drops rules whose target has no id.
            View child = inflateView(parent, viewDetails);
            layout.addView(child);
        }
        // Return the controller
        TemplateController controller = new TemplateController(viewIds, presenters, layout);
        return controller;
    }

    public TemplateViewInflater(Context parent, TemplateCustomization customization) {
        // Captured once at construction and shared with ViewFactory for every inflate call.
        displayMetrics = parent.getResources().getDisplayMetrics();
        customizations = customization;
        viewFactory = new ViewFactory(customizations, displayMetrics);
    }

    private View inflateView(Context parent, ViewDetails details) {
        // Inflate main view
        View view = viewFactory.createView(parent, details);

        // Assign main view identifier
        if (viewIds.containsKey(details.getId())) {
            // Views without an entry, such as "unnamed_view", keep whatever id ViewFactory gave
            // them.
            view.setId(viewIds.get(details.getId()));
        }

        // If container or view with children
        if (details instanceof ContainerViewDetails) {
            // ViewFactory must return a ViewabilityLayout for container details, or this cast
            // throws.
            ViewabilityLayout containerView = (ViewabilityLayout) view;
            ContainerViewDetails containerViewDetails = (ContainerViewDetails) details;
            for (ViewDetails childDetail : containerViewDetails.getChildren()) {
                View child = inflateView(parent, childDetail);
                containerView.addView(child);
            }
        }

        // Create and register presenter
        try {
            // If creating the presenter or setView fails, the view is still returned and attached,
            // just without a presenter. setView must run before applyCustomization, since
            // TextPresenter ignores customization while it has no view.
            ViewPresenter presenter = PresenterFactory.create(details);
            presenter.setView(view);
            presenter.applyCustomization(customizations);
            // A later view with the same id replaces the earlier presenter.
            presenters.put(details.getId(), presenter);
        } catch (PresenterFactory.ViewBuildException | IllegalArgumentException exception) {
            YMLogger.w("TemplateViewInflater", "Error creating presenter - " + exception.getClass().getName());
        }

        return view;
    }


    /* PRIVATE */

    /**
     * Assign IDs to views with namespaces. Prepare for attaching views to the tree.
     *
     * @param template The root template
     */
    private void assignViewIds(TemplateDetails template) {
        for (ViewDetails subview : template.getViews()) {
            assignViewId(subview);
        }
    }

    /**
     * Assign IDs to views with namespaces. Prepare for attaching views to the tree.
     *
     * @param view Views to assign identifiers to
     */
    private void assignViewId(ViewDetails view) {
        // Assign ids to children views first, so we can use the tagged ids
        if (view instanceof ContainerViewDetails) {
            ContainerViewDetails container = (ContainerViewDetails) view;
            for (ViewDetails subview : container.getChildren()) {
                assignViewId(subview);
            }
        }

        // Assign ids to self
        if (!view.getId().equals("unnamed_view") && !viewIds.containsKey(view.getId())) {
            // "unnamed_view" never gets an id, and a repeated name keeps its first id, so
            // duplicate names share one Android id.
            int generatedId = MantisUtils.generateViewId();
            viewIds.put(view.getId(), generatedId);
        }
    }
}

/*
 * Turns a Placement into a ready template view. createView stores the placement and asks the
 * TemplateManager singleton for its template, and the manager later calls onTemplateReceived with
 * the template text. That text is parsed into template details and inflated into a
 * TemplateController. The controller is then given a viewability scroll handler and bound by a
 * binder chosen by creative format. Finally the listener gets onViewReady, or onViewError on any
 * failure.
 */
package com.lanvalor.sdk;

import android.content.Context;

import com.lanvalor.sdk.mantis.TemplateController;
import com.lanvalor.sdk.mantis.TemplateDetails;
import com.lanvalor.sdk.mantis.TemplateDetailsParser;
import com.lanvalor.sdk.mantis.TemplateViewInflater;
import com.lanvalor.sdk.model.Placement;
import com.lanvalor.sdk.model.TemplateManager;
import com.lanvalor.sdk.util.YMLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PlacementViewCreator implements TemplateManager.TemplateListener {


    ViewCreatorListener listener;
    Placement placement;
    Context context;

    public PlacementViewCreator(Context context, ViewCreatorListener listener){
        this.context = context;
        this.listener = listener;
    }


    /**
     * The placement lives in a field that the later template callback reads. If a second call
     * arrives before the first template does, the earlier callback builds with the newer
     * placement.
     */
    public void createView(Placement placement){
        this.placement = placement;
        requestTemplate();
    }


    private void requestTemplate() {
        if(placement != null){
            YMLogger.i("PlacementViewCreator", "6 - Beginning Template Request for placement ID - " + placement.getPlacementId());
            // Passing this as the TemplateListener is what routes the result back through
            // onTemplateReceived.
            TemplateManager.getInstance().requestTemplate(placement, this);
        } else {
            YMLogger.e("PlacementViewCreator", "Placement is null");
        }
    }



    /**
     * Any exception from parsing, inflating or binding is caught and logged here, and onViewError
     * is then called instead of onViewReady.
     */
    private void buildView(String templateData) throws JSONException {
        // Uses whichever placement createView stored most recently.
        YMLogger.i("PlacementViewCreator", "10 - Building Placement View from template data for placement ID - " + placement.getPlacementId());

        try {
            JSONObject postcardJson = new JSONObject(templateData);
            // Parse, inflate, scroll handler, then binding: each step needs the previous step's
            // result, and any exception jumps to onViewError.
            TemplateDetails templateDetails = TemplateDetailsParser.parseTemplate(postcardJson);

            //inflate
            TemplateViewInflater viewInflater = new TemplateViewInflater(context, placement.getCustomization());
            TemplateController templateController = viewInflater.inflate(context, templateDetails);

            //add placement scroll events
            templateController.setScrollHandler(ViewabilityEventGenerator.createForPlacement(placement));

            //bind data
            PlacementBinderFactory binderFactory = new PlacementBinderFactory();
            // The binder is chosen by the placement's creative format id. Binding runs before
            // onViewReady, so the listener receives a fully populated controller.
            PlacementBinder mapper = binderFactory.createBinder(placement.getCreativeFormatId());
            mapper.bindPlacement(templateController, placement);

            //notify listeners
            if (listener != null) {
                listener.onViewReady(templateController);
            }
        } catch (Exception e) {
            YMLogger.e("PlacementViewCreator", "Error building template", e);
            if (listener != null) {
                listener.onViewError();
            }
        }
    }



    @Override
    public void onTemplateReceived(String templateData) {
        // Every failure path ends in onViewError, so the listener hears back once for each
        // template received.
        try {
            buildView(templateData);
        } catch (JSONException e) {
            if (listener != null) {
                listener.onViewError();
            }
        }
    }



    public interface ViewCreatorListener {
        void onViewReady(TemplateController controller);
        void onViewError();
    }

}

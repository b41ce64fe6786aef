/*
 * Turns a template JSON object into TemplateDetails, converting each entry of its views array with
 * ViewDetailsParser and keeping the array order.
 */
package com.lanvalor.sdk.mantis;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to deserialize a JSON into a TemplateDetails object
 */
public class TemplateDetailsParser {


    public static TemplateDetails parseTemplate(JSONObject json) throws JSONException {
        TemplateDetails templateDetails = new TemplateDetails();
        List<ViewDetails> viewDetailsList = new ArrayList<>();
        // A missing or non-array views key, or a non-object element, throws JSONException to the
        // caller, so no partial TemplateDetails is returned.
        JSONArray views = json.getJSONArray("views");
        for (int i = 0; i < views.length(); i++) {
            JSONObject rawViewDetails = views.getJSONObject(i);
            ViewDetails viewDetails = ViewDetailsParser.parseViewDetails(rawViewDetails);
            viewDetailsList.add(viewDetails);
        }
        templateDetails.setViews(viewDetailsList);
        return templateDetails;
    }



}

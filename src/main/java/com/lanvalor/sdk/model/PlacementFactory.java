/*
 * Builds one Placement from placement JSON and stamps it with the view ID and view time given to
 * the factory. creative_format_id, placement_id, layout_data_url and ads are required, and a
 * missing one throws JSONException. ab_test, configs.header_copy and style are applied only when
 * present, and the style object goes through the template customization deserializer.
 */
package com.lanvalor.sdk.model;

import com.lanvalor.sdk.mantis.TemplateCustomization;
import com.lanvalor.sdk.mantis.TemplateCustomizationDeserializer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlacementFactory {
    private String placementViewId;
    private long placementViewTime;

    public PlacementFactory(String placementViewId, long placementViewTime) {
        this.placementViewId = placementViewId;
        this.placementViewTime = placementViewTime;
    }

    public Placement buildPlacement(JSONObject placementJson) throws JSONException {
        // Read first because it is both set on the builder and passed to AdvertisementParser with
        // the ads array.
        int creativeFormatId = placementJson.getInt("creative_format_id");
        Placement.PlacementBuilder placementBuilder = new Placement.PlacementBuilder()
                .withPlacementViewId(placementViewId)
                .withPlacementViewTime(placementViewTime)
                .withPlacementId(placementJson.getString("placement_id"))
                .withLayoutDataUrl(placementJson.getString("layout_data_url"))
                .withCreativeFormatId(creativeFormatId);

        // AB Test
        if (placementJson.has("ab_test")) {
            placementBuilder.withAbTestId(placementJson.getString("ab_test"));
        }

        // Configs
        if (placementJson.has("configs")) {
            JSONObject configsJson = placementJson.getJSONObject("configs");
            // A configs object without header_copy leaves the callout text unset.
            if (configsJson.has("header_copy")) {
                placementBuilder.withCalloutText(configsJson.getString("header_copy"));
            }
        }

        // Template Customization - mantis
        if (placementJson.has("style")) {
            JSONObject mantisJson = placementJson.getJSONObject("style");
            TemplateCustomization customization = TemplateCustomizationDeserializer.fromJson(mantisJson);
            placementBuilder.withCustomization(customization);
        }

        // parse and add advertisements
        List<Advertisement> ads = AdvertisementParser.parseAdvertisements(placementJson.getJSONArray("ads"), creativeFormatId);
        placementBuilder.withAdvertisements(ads);

        return placementBuilder.build();
    }
}

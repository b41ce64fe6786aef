package com.lanvalor.sdk;

import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsulates information about view and extra placements contained within the response
 */
public class PlacementResponse {

    /**
     * The raw response is kept and parsed again by each accessor, not parsed once.
     */
    private String originalResponse;
    private String pvId;
    private long pvTime;

    /**
     * Encapsulates response info
     *
     * @param serverResponse JSON String of the server response
     */
    public PlacementResponse(String serverResponse) {
        originalResponse = serverResponse;
        parsePvIdAndTime();
    }

    /**
     * Malformed JSON or a missing "pv_id" or "pv_time" sets both fields to sentinels, so callers
     * still have values to copy into each PlacementData.
     */
    private void parsePvIdAndTime() {
        try {
            JSONObject placementViewInfoJson = new JSONObject(originalResponse);
            pvId = placementViewInfoJson.getString("pv_id");
            pvTime = placementViewInfoJson.getLong("pv_time");
        } catch (JSONException e) {
            YMLogger.e("PlacementResponse", "Placement View Id and Time JSON Malformed", e);
            pvId = "invalid_pv_id";
            pvTime = -1337;
        }
    }


    /**
     * Checks whether this response JSON contains the "epls" tag which denotes whether this response
     * contains extra placement information
     *
     * @return true if tag exists, false if it does not
     */
    public boolean hasExtraPlacements() {
        // Also returns false when the response is not valid JSON.
        boolean exists = false;

        try {
            JSONObject placementViewInfoJson = new JSONObject(originalResponse);
            exists = placementViewInfoJson.has("epls");
        } catch (JSONException e) {
            YMLogger.e("PlacementResponse", "Extra Placement Ids Array JSON Malformed", e);
        }

        return exists;
    }

    /**
     * Gets only the extra placements from the response, without the standard placements.
     *
     * @return ArrayList of PlacementData objects containing only extra placement information
     */
    public ArrayList<PlacementData> getExtraPlacements() {
        // Ids listed in "epls" pick which "data" entries count as extra. Any JSONException, such
        // as a missing "epls" or an entry without "placement_id", stops parsing and returns what
        // was collected so far, possibly nothing.
        ArrayList<PlacementData> extraPlacements = new ArrayList<PlacementData>();
        parsePvIdAndTime();

        try {
            JSONObject placementViewInfoJson = new JSONObject(originalResponse);

            ArrayList<String> extraPlacementIds = new ArrayList<String>();

            /* determine the extra placement ids */
            JSONArray extraPlacementIdsJsonArray = placementViewInfoJson.getJSONArray("epls");
            for (int i = 0; i < extraPlacementIdsJsonArray.length(); i++) {
                String currentEpid = extraPlacementIdsJsonArray.getString(i);
                extraPlacementIds.add(currentEpid);
            }

            JSONArray placementsJsonArray = placementViewInfoJson.getJSONArray("data");
            for (int i = 0; i < placementsJsonArray.length(); i++) {
                JSONObject placementJsonObject = placementsJsonArray.getJSONObject(i);
                // A duplicate id in "epls" has no further effect. A "data" entry whose id is not
                // listed is skipped.
                if (extraPlacementIds.contains(placementJsonObject.getString("placement_id"))) {
                    PlacementData placementData = new PlacementData(placementJsonObject.toString());
                    placementData.setViewId(pvId);
                    placementData.setViewTime(pvTime);
                    extraPlacements.add(placementData);
                }
            }
        } catch (JSONException e) {
            YMLogger.e("PlacementResponse", "Extra Placements JSON Malformed", e);
        }

        return extraPlacements;
    }


    /**
     * Gets only the standard placements from the response, constructing new PlacementData objects for
     * each.  In the case that the response contains no extra placement information, all placements
     * are considered standard placements.
     *
     * @return ArrayList of PlacementData objects encapsulating placement information from the
     * response designated as standard placements
     */
    public ArrayList<PlacementData> getStandardPlacements() {
        // The rule is the inverse of getExtraPlacements: entries whose "placement_id" appears in
        // "epls" are excluded. Without "epls" every "data" entry is standard.
        parsePvIdAndTime();

        ArrayList<PlacementData> placements = new ArrayList<PlacementData>();
        if (hasExtraPlacements()) {
            try {
                JSONObject placementViewInfoJson = new JSONObject(originalResponse);

                ArrayList<String> extraPlacementIds = new ArrayList<String>();

                /* determine the extra placement ids */
                JSONArray extraPlacementIdsJsonArray = placementViewInfoJson.getJSONArray("epls");
                for (int i = 0; i < extraPlacementIdsJsonArray.length(); i++) {
                    String currentEpid = extraPlacementIdsJsonArray.getString(i);
                    extraPlacementIds.add(currentEpid);
                }

                JSONArray placementsJsonArray = placementViewInfoJson.getJSONArray("data");
                for (int i = 0; i < placementsJsonArray.length(); i++) {
                    JSONObject placementJsonObject = placementsJsonArray.getJSONObject(i);
                    if (!extraPlacementIds.contains(placementJsonObject.getString("placement_id"))) {
                        PlacementData placementData = new PlacementData(placementJsonObject.toString());
                        placementData.setViewId(pvId);
                        placementData.setViewTime(pvTime);
                        placements.add(placementData);
                    }
                }
            } catch (JSONException e) {
                YMLogger.e("PlacementResponse", "Extra and/or Standard Placements JSON Malformed", e);
            }
        } else {
            // A missing "data" array gives an empty list. An error partway returns only the
            // entries parsed before it.
            try {
                JSONObject placementViewInfoJson = new JSONObject(originalResponse);
                JSONArray placementsJsonArray = placementViewInfoJson.getJSONArray("data");


                for (int i = 0; i < placementsJsonArray.length(); i++) {
                    JSONObject placementJsonObject = placementsJsonArray.getJSONObject(i);
                    PlacementData placementData = new PlacementData(placementJsonObject.toString());
                    placementData.setViewId(pvId);
                    placementData.setViewTime(pvTime);
                    placements.add(placementData);
                }
            } catch (JSONException e) {
                YMLogger.e("PlacementResponse", "Standard Placements JSON Malformed", e);
            }
        }

        return placements;

    }


}

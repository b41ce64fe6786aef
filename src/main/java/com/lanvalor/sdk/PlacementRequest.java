/*
 * Sends one placement request and keeps the raw response text. The request data is turned into
 * JSON and posted together with the SDK version and the placement ids as form parameters. Each
 * call first resets the response to the invalid_resp sentinel, so any early exit leaves that
 * sentinel for getResponse to return.
 */
package com.lanvalor.sdk;

import com.lanvalor.sdk.util.NetworkUtils;
import com.lanvalor.sdk.util.YMLogger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlacementRequest {

    private PlacementRequestData requestData;
    private String response;

    public String getResponse() {
        return response;
    }

    public PlacementRequest(PlacementRequestData requestData) {
        this.requestData = requestData;
        this.response = "invalid_resp";
    }

    public void requestPlacements(String adsURL) {

        response = "invalid_resp";
        // When the data is incomplete, the problem is only logged and nothing is sent.
        if(requestData.isComplete()) {
            YMLogger.i("PlacementRequest", "3 - Making Network Call for Placement Data");
            JSONObject requestParameters = null;
            try {
                requestParameters = requestData.toJson();
            } catch (JSONException e) {
                YMLogger.e("PlacementRequest", "Unable to build Placement Request Parameters");
                // A JSON failure returns with the response still set to the sentinel.
                return;
            }

            if(requestData.getPlacementIds().isEmpty()) {
                YMLogger.e("PlacementRequest", "Attempted to send PlacementRequest with no PlacementIds");
            }
            else {
                String placementArg = "";
                // Every id is followed by a comma, so ids 12 and 34 give the string 12,34, with a
                // trailing comma.
                for (String placementId : requestData.getPlacementIds()) {
                    placementArg = placementArg + placementId + ",";
                }

                HashMap<String, String> requestParams = new HashMap<>();
                requestParams.put("req", requestParameters.toString());
                requestParams.put("sdk", requestData.getSdkVersion());
                requestParams.put("p", placementArg);

                // Whatever post returns replaces the sentinel as the response.
                response = NetworkUtils.post(adsURL, requestParams);
            }
        }
        else {
            YMLogger.e("PlacementRequest", "RequestData was invalid");
        }
    }
}

/*
 * Turns an ad's JSON configuration into a click Action. The primary tracker URL is always the
 * target, and the optional link_type picks between an app-store handler and a plain URL opener.
 */
package com.lanvalor.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionFactory {

    public Action createAction(JSONObject configurables, JSONObject actions) throws JSONException {
        Action action;
        // This is read before link_type is checked, so a missing primary object or tracker_url
        // throws JSONException even for website links.
        String trackerUrl = actions.getJSONObject("primary").getString("tracker_url");
        if (configurables.has("link_type")) {
            String linkType = configurables.getString("link_type");
            switch (linkType) {
                case "application":
                    String appStoreId = configurables.getString("app_store_id");
                    action = createApplicationAction(trackerUrl, appStoreId);
                    break;
                // The call type is recognised but rejected with the same exception as an unknown
                // type.
                case "call":
                    throw new JSONException("Unknown link type used");
                case "website":
                    action = createWebsiteAction(trackerUrl);
                    break;
                default:
                    throw new JSONException("Unknown link type used");
            }
        } else {
            // With no link_type at all, the tracker URL opens as a website.
            action = createWebsiteAction(trackerUrl);
        }
        return action;
    }

    public Action createApplicationAction(String trackerUrl, String appStoreId) throws JSONException {
        return new StoreClickHandler(trackerUrl, appStoreId);
    }

    public Action createWebsiteAction(String trackerUrl) {
        return new OpenUrlAction(trackerUrl);
    }

}

/*
 * Turns a JSON array of per-template-width layout entries into a map from template width to
 * ViewDimensions. Each entry needs an int templateWidth and a value object. Inside that object,
 * width and height default to WRAP_CONTENT, margins and padding default to zero per side, and
 * rules are optional name/value pairs. An empty array yields one default entry under key 0.
 */
package com.lanvalor.sdk.mantis;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DimensionsParser {

    private static String KEY_TEMPLATE_WIDTH = "templateWidth";
    /**
     * The entry's payload key and a rule's value key are both the string "value", read at
     * different nesting levels.
     */
    private static String KEY_VALUE = "value";
    private static String KEY_WIDTH = "width";
    private static String KEY_HEIGHT = "height";
    private static String KEY_MARGINS = "margins";
    private static String KEY_PADDING = "padding";
    private static String KEY_RULES = "rules";
    private static String KEY_NAME = "name";
    private static String KEY_RULE_VALUE = "value";
    private static String KEY_LEFT = "left";
    private static String KEY_RIGHT = "right";
    private static String KEY_TOP = "top";
    private static String KEY_BOTTOM = "bottom";

    public static HashMap<Integer, ViewDimensions> parseDimensions(JSONArray jsonDimensionsArray) throws JSONException {
        HashMap<Integer, ViewDimensions> dimensionsMap = new HashMap<>();

        // With no entries, key 0 holds WRAP_CONTENT size, zero margins and padding, and no rules,
        // so callers get at least one entry.
        if (jsonDimensionsArray.length() <= 0) {
            dimensionsMap.put(0, new ViewDimensions());
        }
        else {

            for (int i = 0; i < jsonDimensionsArray.length(); i++) {
                JSONObject dimensionObject = jsonDimensionsArray.getJSONObject(i);

                // getInt and getJSONObject throw JSONException when the key is missing or cannot
                // be read as that type, and this aborts the whole parse.
                int templateWidth = dimensionObject.getInt(KEY_TEMPLATE_WIDTH);

                JSONObject jsonObject = dimensionObject.getJSONObject(KEY_VALUE);

                int width = ViewDimensions.WRAP_CONTENT;
                if (jsonObject.has(KEY_WIDTH)) {
                    width = jsonObject.getInt(KEY_WIDTH);
                }

                int height = ViewDimensions.WRAP_CONTENT;
                if (jsonObject.has(KEY_HEIGHT)) {
                    height = jsonObject.getInt(KEY_HEIGHT);
                }

                ViewDimensions.Margins margin = new ViewDimensions.Margins();
                if (jsonObject.has(KEY_MARGINS)) {
                    JSONObject marginsJson = jsonObject.getJSONObject(KEY_MARGINS);
                    margin = parseMargins(marginsJson);
                }

                ViewDimensions.Padding padding = new ViewDimensions.Padding();
                if (jsonObject.has(KEY_PADDING)) {
                    JSONObject paddingJson = jsonObject.getJSONObject(KEY_PADDING);
                    padding = parsePadding(paddingJson);
                }

                // Rules are added after construction because the constructor starts with an empty
                // rule map.
                ViewDimensions dimensions = new ViewDimensions(width, height, margin, padding);

                if (jsonObject.has(KEY_RULES)) {
                    JSONArray rulesArray = jsonObject.getJSONArray(KEY_RULES);
                    // A rule name that repeats keeps the value of its last occurrence.
                    for (int j = 0; j < rulesArray.length(); j++) {
                        JSONObject ruleJSON = rulesArray.getJSONObject(j);
                        String ruleName = ruleJSON.getString(KEY_NAME);
                        if (ruleJSON.has(KEY_RULE_VALUE)) {
                            String ruleValue = ruleJSON.getString(KEY_RULE_VALUE);
                            dimensions.putRule(ruleName, ruleValue);
                        }
                        else {
                            // A rule with no value is stored with NO_VALUE_RULE as its value.
                            dimensions.putRule(ruleName);
                        }
                    }
                }
                // A repeated templateWidth overwrites the earlier entry, so the last one wins.
                dimensionsMap.put(templateWidth, dimensions);
            }
        }

        return dimensionsMap;
    }

    /**
     * Each side absent from the JSON stays 0; for example {"left":8} gives left 8 and 0 on the
     * other sides. The result is built in left, right, top, bottom order.
     */
    private static ViewDimensions.Margins parseMargins(JSONObject marginJSON) throws JSONException {
        int left = 0, right = 0, up = 0, down = 0;
        if (marginJSON.has(KEY_LEFT)) {
            left = marginJSON.getInt(KEY_LEFT);
        }
        if (marginJSON.has(KEY_RIGHT)) {
            right = marginJSON.getInt(KEY_RIGHT);
        }
        if (marginJSON.has(KEY_TOP)) {
            up = marginJSON.getInt(KEY_TOP);
        }
        if (marginJSON.has(KEY_BOTTOM)) {
            down = marginJSON.getInt(KEY_BOTTOM);
        }
        return new ViewDimensions.Margins(left, right, up, down);
    }

    /**
     * Works like parseMargins but builds Padding, with the same default of 0 per side.
     */
    private static ViewDimensions.Padding parsePadding(JSONObject paddingJSON) throws JSONException {
        int left = 0, right = 0, up = 0, down = 0;
        if (paddingJSON.has(KEY_LEFT)) {
            left = paddingJSON.getInt(KEY_LEFT);
        }
        if (paddingJSON.has(KEY_RIGHT)) {
            right = paddingJSON.getInt(KEY_RIGHT);
        }
        if (paddingJSON.has(KEY_TOP)) {
            up = paddingJSON.getInt(KEY_TOP);
        }
        if (paddingJSON.has(KEY_BOTTOM)) {
            down = paddingJSON.getInt(KEY_BOTTOM);
        }
        return new ViewDimensions.Padding(left, right, up, down);
    }
}

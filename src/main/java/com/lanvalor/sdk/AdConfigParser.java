/*
 * Parses a JSON config string into static fields that the SDK reads elsewhere: an ad rate,
 * per-format template URL maps and a vertical scroll tracking count. It also passes a template
 * expiration time to the TemplateStorage singleton. Fields are overwritten in place as parsing
 * goes on, so a JSON error partway through keeps the values already assigned and leaves the later
 * ones unchanged.
 */
package com.lanvalor.sdk;

import com.lanvalor.sdk.util.YMLogger;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that receives the raw JSON config data and parses out the values into accessible variables
 * denoting the properties of the SDK.
 *
 */
public class AdConfigParser {

    /**
     * Holds 1.0 until a config is parsed; each parse that gets past the adsrate key overwrites it.
     */
    public static volatile double adsRate = 1.0;
    /**
     * Stays 0 unless some configs entry carries max_vert_scroll_track_cnt.
     */
    public static volatile int maxVertScrollTrackCount = 0;
    // Key: creative format id + "_" + creative count. Value: <cwdip, placement template url>.
    public static volatile HashMap<String, HashMap<Integer, String>> formatTemplates = new HashMap<String, HashMap<Integer, String>>();

    public static void parseConfig(String data) {

        // A null string changes nothing, and every static field keeps its previous value.
        if (data != null) {

            try {
                JSONObject json;
                int templateExpirationInSeconds;
                long templateExpirationMilliseconds;
                json = new JSONObject(data);
                YMLogger.d("", "json = " + json);
                // adsrate is required: if it is missing or not a number, getDouble throws, the
                // catch logs it, and formats, expiration and configs are all skipped.
                adsRate = json.getDouble("adsrate");
                if (json.has("formats")) {
                    JSONArray formats = json.getJSONArray("formats");
                    for (int i = 0; i < formats.length(); i++) {
                        JSONObject format = formats.getJSONObject(i);
                        int creativeFormatId = format.getInt("creative_format_id");
                        int creativeCount = format.getInt("creative_count");
                        // A format without a templates array is skipped and leaves any existing
                        // entry for its key in place.
                        if (format.has("templates")) {
                            JSONArray templates = format.getJSONArray("templates");
                            // Built fresh for each format, so it replaces any earlier map under
                            // the same key rather than merging into it.
                            HashMap<Integer, String> mapItem = new HashMap<Integer, String>();
                            for (int j = 0; j < templates.length(); j++) {
                                JSONObject template = templates.getJSONObject(j);
                                int cwdip = template.getInt("cwdip");
                                String placementTemplateUrl = template.getString("placement_template_url");
                                // If two templates of one format share a cwdip, the later one
                                // wins.
                                mapItem.put(cwdip, placementTemplateUrl);
                            }
                            // For example, creative_format_id 3 with creative_count 2 is stored
                            // under "3_2". The map is never cleared, so keys from earlier parses
                            // stay even when they are missing from this one.
                            formatTemplates.put("" + creativeFormatId + "_" + creativeCount, mapItem);
                        }
                    }

                } else {
                    YMLogger.e("", "Formats not found. This should never be happen");
                }

                if (json.has("templateExpirationSecs")) {
                    templateExpirationInSeconds = json.getInt("templateExpirationSecs");
                    // For example, 3600 seconds becomes 3,600,000 ms. Without this key,
                    // TemplateStorage keeps its current expiration.
                    templateExpirationMilliseconds = TimeUnit.SECONDS.toMillis(templateExpirationInSeconds);
                    TemplateStorage.getInstance().setExpirationMillis(templateExpirationMilliseconds);
                }

                if (json.has("configs")) {
                    JSONArray configs = json.getJSONArray("configs");
                    YMLogger.d("", "configs = " + configs.toString());
                    for (int i = 0; i < configs.length(); i++) {
                        JSONObject configItem = configs.getJSONObject(i);
                        if (configItem.has("max_vert_scroll_track_cnt")) {
                            // When several entries carry this key, the last one in array order is
                            // kept.
                            maxVertScrollTrackCount = configItem
                                    .getInt("max_vert_scroll_track_cnt");
                            YMLogger.d("", "maxVertScrollTrackCnt = "
                                    + maxVertScrollTrackCount);
                        }
                    }
                }
            } catch (JSONException e) {
                // The exception is only logged and not rethrown.
                YMLogger.e("", "" + e);
            }
        }
    }
}

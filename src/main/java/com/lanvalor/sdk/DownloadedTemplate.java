package com.lanvalor.sdk;

import com.lanvalor.sdk.util.YMLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a template and the time it was downloaded.
 */
public class DownloadedTemplate {
    private String templateData;
    private long timeDownloaded;

    /**
     * Creates a template from downloaded data that includes the time it was downloaded
     */
    public DownloadedTemplate(String template, long timeDownloaded) {
        this.templateData = template;
        this.timeDownloaded = timeDownloaded;
    }

    /**
     * @return the time the template was downloaded in milliseconds
     */
    public long getTimeDownloaded() {
        return this.timeDownloaded;
    }

    /**
     * Retrieves the template data.
     *
     * @return the raw template data.
     */
    public String getTemplate() {
        return this.templateData;
    }

    /**
     * Checks to see if the templates are the same.  Returns true if they were downloaded at the
     * same time and have identical template data.
     *
     * @param object the object to compare with
     * @return true if the templates are identical
     */
    @Override
    public boolean equals(Object object) {
        boolean equal = false;

        if (object instanceof DownloadedTemplate) {
            DownloadedTemplate otherTemplate = (DownloadedTemplate) object;
            // Both the download time and the data must match. A template downloaded again with
            // identical data at another time is not equal.
            if (otherTemplate.getTimeDownloaded() == timeDownloaded &&
                    otherTemplate.getTemplate().equals(templateData)) {
                equal = true;
            }
        }
        return equal;
    }

    @Override
    public int hashCode() {
        int result = templateData != null ? templateData.hashCode() : 0;
        return 31 * result + (int) (timeDownloaded ^ (timeDownloaded >>> 32));
    }

    /**
     * Convert the template to a JSON object.
     * @return a JSONObject containing this template's metadata
     */
    public JSONObject toJson() {
        JSONObject jsonTemplate = new JSONObject();
        try {
            // With a null templateData, org.json's put removes the key, so the JSON lacks
            // template_data and fromJson rejects it.
            jsonTemplate.put("template_data", templateData);
            jsonTemplate.put("template_time", timeDownloaded);
        } catch (JSONException e) {
            YMLogger.e("YMDownloadedTemplate", e.getMessage());
        }
        return jsonTemplate;
    }

    /**
     * Convert JSON object template to native DownloadedTemplate
     * @param json the template to parse
     * @return template described by JSON data
     * @throws JSONException if the JSON is invalid or misses a field
     */
    public static DownloadedTemplate fromJson(final String json) throws JSONException {
        // Expects "template_data" as a string and "template_time" in milliseconds. A missing or
        // mistyped key throws instead of defaulting.
        JSONObject jsonObject = new JSONObject(json);
        String templateData = jsonObject.getString("template_data");
        long templateTime = jsonObject.getLong("template_time");
        return new DownloadedTemplate(templateData, templateTime);
    }
}

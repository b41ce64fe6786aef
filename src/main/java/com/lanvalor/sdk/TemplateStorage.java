package com.lanvalor.sdk;

import android.content.SharedPreferences;

import com.lanvalor.sdk.util.TimestampProvider;
import com.lanvalor.sdk.util.YMLogger;

import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * Cache templates on the device when they are downloaded. Templates are wrapped in a class that
 * includes the time the template was downloaded. After a defined expiration time, the cached
 * template is no longer returned.
 */
public class TemplateStorage {

    private static TemplateStorage instance = null;
    /**
     * 30 days is 2,592,000,000 ms.
     */
    private static final long DEFAULT_EXPIRATION_MILLIS = TimeUnit.DAYS.toMillis(30);

    private long expirationMillis = DEFAULT_EXPIRATION_MILLIS;
    private SharedPreferences templatePrefs;
    private TimestampProvider downloadClock;
    private boolean initialized = false;

    private TemplateStorage() {
    }

    /**
     * Synchronized, so concurrent first calls create only one instance.
     */
    public static synchronized TemplateStorage getInstance() {
        if (instance == null) {
            instance = new TemplateStorage();
            instance.initialized = false;
        }
        return instance;
    }

    /**
     * Initialize the template storage with the proper settings by providing to this
     * function.
     *
     * @param templateStorage the shared preferences where the templates should be stored.
     * @param downloadClock provides the timestamp for this templated when it is downloaded.
     */
    public void init(SharedPreferences templateStorage, TimestampProvider downloadClock) {
        // Must run before saveTemplate, which uses the preferences and the clock without checking
        // them.
        this.templatePrefs = templateStorage;
        this.downloadClock = downloadClock;
        this.initialized = true;
    }

    /**
     * Set the number of milliseconds a template can exist before it is no longer valid.
     * @param expirationTimeInMillis the number of milliseconds a template can exist before it
     *                               is invalid.
     */
    public void setExpirationMillis(long expirationTimeInMillis) {
        this.expirationMillis = expirationTimeInMillis;
    }

    /**
     * Retrieve a template from the TemplateStorage.
     *
     * @param layoutURL the string containing the layout URL to use as a key in SharedPreferences
     * @return the template, if found, or value_not_found if the template was not cached or
     * if the template expired.
     */
    public String getTemplate(String layoutURL) {
        // Before init, every lookup misses.
        if (templatePrefs != null) {
            // "value_not_found" marks both an absent key and this method's miss result, so callers
            // compare against it instead of null.
            String templateJSON = templatePrefs.getString(layoutURL, "value_not_found");
            if (!templateJSON.equals("value_not_found")) {
                DownloadedTemplate cachedTemplate = null;
                try {
                    cachedTemplate = DownloadedTemplate.fromJson(templateJSON);
                } catch (JSONException jsonException) {
                    YMLogger.e("YMTemplateStorage",
                            "Error parsing DownloadedTemplate(" + templateJSON + ") Json", jsonException);
                    // A corrupt entry is reported as a miss and left in place until saveTemplate
                    // overwrites it.
                    return "value_not_found";
                }

                if (cachedTemplate != null && cachedTemplate.getTemplate() != null) {
                    // Example: a template downloaded at 1,000 with expiration 500 is returned up
                    // to time 1,499 and missed from 1,500. The expiration is read at lookup, so
                    // changing it also affects templates already stored.
                    long ageOfTemplate = downloadClock.getTimestamp() - cachedTemplate.getTimeDownloaded();
                    if (ageOfTemplate < expirationMillis) {
                        return cachedTemplate.getTemplate();
                    }
                }
            }
        }

        if (layoutURL != null) {
            YMLogger.e("YMTemplateStorage", "Failed to initialize Template Storage properly. Unable to download " + layoutURL);
        }
        return "value_not_found";
    }

    /**
     * Save the template to the shared preferences, keyed by the layout URL of the placement
     * @param layoutURL the key under which the template is stored
     * @param templateData the template data as returned by the server.
     */
    public void saveTemplate(String layoutURL, String templateData) {
        // Uses the same clock as getTemplate, so ages are consistent. Saving again under the same
        // URL replaces the entry and resets its age.
        DownloadedTemplate templateToCache = new DownloadedTemplate(templateData, downloadClock.getTimestamp());

        String templateJson = templateToCache.toJson().toString();
        SharedPreferences.Editor editor = templatePrefs.edit();
        editor.putString(layoutURL, templateJson);
        // commit writes synchronously before returning.
        editor.commit();
    }
}

/*
 * Process-wide, lazily created map from template URL to template text, with synchronized access.
 * getTemplate returns null for a URL that is not stored.
 */
package com.lanvalor.sdk;

import com.lanvalor.sdk.util.YMLogger;

import java.util.HashMap;

public class TemplateCache {

    private static TemplateCache instance;

    private HashMap<String, String> templates;


    public TemplateCache() {
        templates = new HashMap<String, String>();
    }


    /**
     * Synchronized so concurrent first calls share one instance.
     */
    public static synchronized TemplateCache getInstance() {
        if (instance == null) {
            instance = new TemplateCache();
        }

        return instance;
    }


    public synchronized String getTemplate(String templateUrl) {
        YMLogger.i("", "Got template " + templateUrl + " from cache");
        return templates.get(templateUrl);
    }


}

package com.lanvalor.sdk;

import android.webkit.URLUtil;

import com.lanvalor.sdk.util.NetworkUtils;

/**
 * This class is responsible for checking to see whether a template from the template
 * storage cache exists, given a template url.  If a corresponding entry does not
 * exist, the template will be fetched from the network, and the contents of the template
 * are returned.
 */
public class TemplateFetcher {

    String templateUrl;


    public TemplateFetcher(String templateUrl) {
        this.templateUrl = templateUrl;
    }


    /**
     * Determines if the template exists in the cache, or fetches it from the server
     * @return String representation of the raw JSON data of the template
     */
    public String fetchTemplate() {
        // Never returns a storage miss. A null or invalid URL or a failed fetch gives
        // "invalid_template_response". A "value_not_found" miss triggers a network fetch, and only
        // a successful body is saved, so a failed URL is fetched again on the next call.
        String fileData;
        if (templateUrl != null && URLUtil.isValidUrl(templateUrl)) {
            fileData = TemplateStorage.getInstance().getTemplate(templateUrl);
            if (fileData.equals("value_not_found")) {
                fileData = NetworkUtils.fetch(templateUrl);
                if (fileData.equals("invalid_resp")) {
                    fileData = "invalid_template_response";
                } else {
                    TemplateStorage.getInstance().saveTemplate(templateUrl, fileData);
                }
            }
        } else {
            fileData = "invalid_template_response";
        }

        return fileData;
    }
}

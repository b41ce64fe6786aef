/*
 * Finds template data for one placement by trying three sources in turn. The first is the A/B test
 * template URL from TemplateCache, the second is the layout URL from the intent, and the third is
 * a URL chosen from AdConfigParser.formatTemplates by format and creative count. The first fetch
 * that does not return "invalid_template_response" is broadcast as TEMPLATE_DATA_RECEIVED. If all
 * three fail, the failure is only logged.
 */
package com.lanvalor.sdk;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvalor.sdk.util.YMLogger;

import java.util.Collection;
import java.util.HashMap;
import java.util.SortedSet;
import java.util.TreeSet;

public class TemplateDataService extends IntentService {

  /**
   * These fields are filled from each intent before validation. Earlier values are overwritten
   * even when the new intent turns out to be invalid.
   */
  private String placementId;
  private String layoutUrl;
  private String abTestId;
  private int creativeCount;
  private int creativeFormatId;

  public TemplateDataService() {
    super("TemplateDataService");
  }

  @Override protected void onHandleIntent(Intent intent) {
    android.os.Process.setThreadPriority(-1);
    placementId = intent.getStringExtra("com.lanvalor.sdk.extra.PLACEMENT_ID");
    layoutUrl = intent.getStringExtra("com.lanvalor.sdk.extra.LAYOUT_URL");
    // A missing extra defaults to -1, which hasValidParams rejects.
    creativeCount = intent.getIntExtra("com.lanvalor.sdk.extra.CREATIVE_COUNT", -1);
    creativeFormatId = intent.getIntExtra("com.lanvalor.sdk.extra.CREATIVE_FORMAT_ID", -1);
    abTestId = intent.getStringExtra("com.lanvalor.sdk.extra.AB_TEST_ID");

    if (!hasValidParams()) {
      return;
    }

    String templateUrl = getAbTestTemplateUrl(abTestId);
    TemplateFetcher templateRequest = new TemplateFetcher(templateUrl);
    String templateData = templateRequest.fetchTemplate();
    if (!templateData.equals("invalid_template_response")) {
      YMLogger.i("TemplateDataService", "Using AB Test Template for Placement - " + placementId);
      dispatchTemplate(placementId, templateData);
    } else {
      templateRequest = new TemplateFetcher(layoutUrl);
      templateData = templateRequest.fetchTemplate();

      if (!templateData.equals("invalid_template_response")) {
        YMLogger.i("TemplateDataService",
            "Using Default Template URL for Placement - " + placementId);
        dispatchTemplate(placementId, templateData);
      } else {
        // The screen width is passed as 0, so in a multi-entry map the range search normally finds
        // nothing and the largest key's URL is used.
        String templateAsset = findCachedTemplateUrl(creativeFormatId, creativeCount, 0);
        templateRequest = new TemplateFetcher(templateAsset);
        templateData = templateRequest.fetchTemplate();
        if (!templateData.equals("invalid_template_response")) {
          YMLogger.i("TemplateDataService",
              "Using Cached Template URL for Placement - " + placementId);
          dispatchTemplate(placementId, templateData);
        } else {
          YMLogger.e("TemplateDataService",
              "Unable to retrieve valid template data from storage or server");
        }
      }
    }
  }

  /**
   * Rejects a null or "invalid_pl_id" placement ID, a null or "invalid_layout_url" layout, and a
   * format ID or creative count of -1 or -343.
   */
  private boolean hasValidParams() {
    boolean hasValidParams = true;
    if (placementId == null || placementId.equals("invalid_pl_id") || layoutUrl == null
        || layoutUrl.equals("invalid_layout_url") || creativeFormatId == -1
        || creativeFormatId == -343 || creativeCount == -1 || creativeCount == -343) {
      hasValidParams = false;
    }
    return hasValidParams;
  }

  /**
   * The lookup key joins format and count, so format 3 with count 2 gives "3_2". A missing map
   * leaves "no_template". A single entry is used whatever the width. With several entries, the
   * default is the URL of the largest key, and a width strictly between two adjacent keys picks
   * the lower key. With keys 320, 600 and 900, a width of 700 picks 600, while a width of exactly
   * 600 matches no range and falls back to 900.
   */
  private String findCachedTemplateUrl(int formatId, int creativeCount, int screenWidthDp) {
    String templateUrl = "no_template";
    String cacheKey = formatId + "_" + creativeCount;
    HashMap<Integer, String> cachedTemplates = AdConfigParser.formatTemplates.get(cacheKey);

    if (cachedTemplates != null) {
      if (cachedTemplates.size() > 1) {
        SortedSet<Integer> sortedSet = new TreeSet<>(cachedTemplates.keySet());
        templateUrl = cachedTemplates.get(sortedSet.last());
        int cacheIndex = 0;
        int[] cachedIntArray = new int[sortedSet.size()];
        for (Integer value : sortedSet) {
          cachedIntArray[cacheIndex++] = value;
        }

        for (int i = 0; i < sortedSet.size() - 1; i++) {
          if (screenWidthDp > cachedIntArray[i] && screenWidthDp < cachedIntArray[i + 1]) {
            templateUrl = cachedTemplates.get(cachedIntArray[i]);
            break;
          }
        }
        // A null value stored under the matched key falls back to the largest key's URL.
        if (templateUrl == null) {
          templateUrl = cachedTemplates.get(sortedSet.last());
        }
      } else if (cachedTemplates.size() == 1) {
        Collection<String> dataArray = cachedTemplates.values();
        templateUrl = dataArray.iterator().next();
      }
    }
    return templateUrl;
  }

  private String getAbTestTemplateUrl(String testId) {
    return TemplateCache.getInstance().getTemplate(testId);
  }

  /**
   * Receivers match the placement ID extra to decide which placement the template data belongs to.
   */
  private void dispatchTemplate(String plId, String templateData) {

    YMLogger.i("TemplateDataService",
        "8 - Received Valid Template Data for placement ID - " + plId);
    Intent templateDataIntent = new Intent("com.lanvalor.sdk.action.TEMPLATE_DATA_RECEIVED");
    templateDataIntent.putExtra("com.lanvalor.sdk.extra.PLACEMENT_ID", plId);
    templateDataIntent.putExtra("com.lanvalor.sdk.extra.TEMPLATE_DATA", templateData);
    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(templateDataIntent);
  }
}

/*
 * Requests ad placements from the API for a list of placement IDs and splits the response into
 * wrapper placements and standard placements. It broadcasts the result of each kind. Each valid
 * standard placement is also turned into a placement object and handed to TemplateManager to fetch
 * its template. Nothing happens unless AdConfigParser.adsRate is exactly 1.0.
 */
package com.lanvalor.sdk;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.lanvalor.sdk.model.PlacementFactory;
import com.lanvalor.sdk.model.TemplateManager;
import com.lanvalor.sdk.util.UniqueId;
import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlacementDataService extends IntentService {

  /**
   * These fields are overwritten for each handled intent. handleWrapperPlacements later reads
   * listenerId, which means it gets the value from the intent currently being processed.
   */
  private List<String> placementIds;
  private UniqueId listenerId;

  public PlacementDataService() {
    super("PlacementDataService");
  }

  @Override protected void onHandleIntent(Intent intent) {

    // Any other rate skips the whole request without logging or broadcasting anything.
    if (AdConfigParser.adsRate == 1.0) {

      // A nice value of -1 runs this worker thread at slightly higher priority than the default of
      // 0.
      android.os.Process.setThreadPriority(-1);
      placementIds = intent.getStringArrayListExtra("com.lanvalor.sdk.extra.PLACEMENT_IDS");

      if (placementIds == null) {
        YMLogger.e("PlacementDataService",
            "Received PlacementData Request with no Placement ID included");
        return;
      } else {
        // The listener ID is optional. When it is null, the wrapper broadcast goes out without
        // that extra.
        listenerId = intent.getParcelableExtra("com.lanvalor.sdk.extra.WRAPPER_LISTENER_ID");
        PlacementRequestData requestData = buildRequestData(placementIds);
        PlacementRequest plRequest = new PlacementRequest(requestData);
        plRequest.requestPlacements(ServerUrls.getApiUrl());

        String response = plRequest.getResponse();

        // "invalid_resp" is the sentinel for a failed request. Every requested ID then gets its
        // own "INV_CNCT" error broadcast, and no placements are parsed.
        if (response.equals("invalid_resp")) {
          YMLogger.e("PlacementDataService", "Placement Response was invalid");
          for (String plId : placementIds) {
            PlacementBroadcastReceiver.broadcastPlacementError(getApplicationContext(), plId,
                "INV_CNCT");
          }
          return;
        }
        PlacementResponse placementResponse = new PlacementResponse(response);
        handlePlacementResponse(placementResponse);
      }
    }
  }

  /**
   * The timestamp records when the request was built, just before it is sent.
   */
  private PlacementRequestData buildRequestData(List<String> placementIds) {
    PlacementRequestData request = new PlacementRequestData();
    request.setAppId(YMSdk.getAppId());
    request.setSdkVersion("3.0.2");
    request.setPlacementIds(placementIds);
    request.setSystemInfo(DeviceInfoCollector.getInstance().getDeviceInfo());
    request.setScreenDensity(DisplaySettings.getInstance().getDensity());
    request.setScreenHeight(DisplaySettings.getInstance().getHeightPixels());
    request.setScreenWidth(DisplaySettings.getInstance().getWidthPixels());
    request.setTimeStamp(System.currentTimeMillis());
    return request;
  }

  private void handlePlacementResponse(PlacementResponse placementResponse) {

    // Wrapper placements are handled before the standard ones.
    if (placementResponse.hasExtraPlacements()) {
      handleWrapperPlacements(placementResponse.getExtraPlacements());
    }

    for (PlacementData placementData : placementResponse.getStandardPlacements()) {
      handleStandardPlacement(placementData);
    }
  }

  /**
   * Any wrapper placement that reports an error stops the method with no broadcast. A t_pos of
   * "-1" marks the footer, and any other value marks the header. If several placements of one kind
   * appear, the last one wins. Malformed or null JSON skips only that entry. The broadcast goes
   * out only when both a header and a footer were found.
   */
  private void handleWrapperPlacements(ArrayList<PlacementData> wrapperPlacements) {
    PlacementData headerData = null, footerData = null;

    // Validating Ad Response. Both Placements are present and have no errors included
    for (PlacementData wrapperData : wrapperPlacements) {
      if (wrapperData.hasError()) {
        YMLogger.w("PlacementDataService", "Wrapper PlacementData has Error");
        return;
      }
      JSONObject wrapperJson = wrapperData.getJson();

      if (wrapperJson != null) {
        try {
          JSONObject configs = wrapperJson.getJSONObject("configs");
          String templatePosition = configs.getString("t_pos");

          if (templatePosition.equals("-1")) {
            footerData = wrapperData;
          } else {
            headerData = wrapperData;
          }
        } catch (JSONException e) {
          YMLogger.e("PlacementDataService", "Wrapper JSON Response is malformed", e);
        }
      } else {
        YMLogger.w("PlacementDataService", "Wrapper Placement JSON is null");
      }
    }
    if (headerData != null && footerData != null) {
      Intent wrapperDataIntent = new Intent("com.lanvalor.sdk.action.WRAPPER_DATA_RECEIVED");
      wrapperDataIntent.putExtra("com.lanvalor.sdk.extra.WRAPPER_HEADER_DATA", headerData);
      wrapperDataIntent.putExtra("com.lanvalor.sdk.extra.WRAPPER_FOOTER_DATA", footerData);

      if (listenerId != null) {
        wrapperDataIntent.putExtra("com.lanvalor.sdk.extra.WRAPPER_LISTENER_ID", listenerId);
      }
      LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(wrapperDataIntent);
    }
  }

  /**
   * The data broadcast is sent before the template request. A failure while building the placement
   * or requesting its template is only logged and does not take back the broadcast already sent.
   */
  private void handleStandardPlacement(PlacementData placementData) {

    if (placementData.hasError()) {
      PlacementBroadcastReceiver.broadcastPlacementError(getApplicationContext(),
          placementData.getPlacementId(), placementData.getErrorCode());
      YMLogger.e("PlacementDataService", "Standard Placement Returned with Error");
    } else {
      YMLogger.i("PlacementDataService",
          "4 - Valid Placement Data received for placement ID - " + placementData.getPlacementId());
      PlacementBroadcastReceiver.broadcastPlacementData(getApplicationContext(), placementData);
      try {
        PlacementFactory placementFactory =
            new PlacementFactory(placementData.getViewId(), placementData.getViewTime());
        TemplateManager.getInstance()
            .requestTemplate(placementFactory.buildPlacement(placementData.getJson()));
      } catch (Exception e) {
        YMLogger.e("PlacementDataService", "Error attempting relay template request", e);
      }
    }
  }
}

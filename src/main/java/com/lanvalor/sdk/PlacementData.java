/*
 * Holds the raw response text for one placement and parses it into JSON only when it is first
 * needed. Its lookup methods fall back to fixed values when fields are missing. It also stores a
 * view ID and a view time, and all three values travel through a Parcel so the object can be sent
 * as an intent extra.
 */
package com.lanvalor.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanvalor.sdk.util.YMLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PlacementData implements Parcelable {
  private JSONObject parsedJson;
  private String responseJson;
  private String placementViewId;
  private long placementViewTime;

  public PlacementData(String response) {
    responseJson = response;
  }

  /**
   * A successful parse is cached. After a JSONException, parsedJson stays null and null is
   * returned, so every later call parses the text again.
   */
  public JSONObject getJson(){
    if (parsedJson == null) {
      try {
        parsedJson = new JSONObject(responseJson);
      } catch (JSONException e) {
        parsedJson = null;
      }
    }
    return parsedJson;
  }

  public String getResponse() { return responseJson; }

  public String getViewId() { return placementViewId; }

  public void setViewId(String placementViewID) { placementViewId = placementViewID; }

  public long getViewTime() { return placementViewTime; }

  public void setViewTime(long placementViewTime) { this.placementViewTime = placementViewTime; }

  /**
   * The default is true, so a response that fails to parse counts as an error: getJson returns
   * null, the NullPointerException is caught, and true is returned.
   */
  public boolean hasError() {
    boolean hasError = true;
    try {
      hasError = getJson().has("error_code");
    } catch (NullPointerException e) {
      YMLogger.e("PlacementData", "Error Code JSON malformed", e);
    }
    return hasError;
  }

  /**
   * Returns "error_code_nf" when the parsed JSON has no "error_code" string.
   */
  public String getErrorCode() {
    String errCode = "error_code_nf";
    try {
      errCode = getJson().getString("error_code");
    } catch (JSONException e) {
      // Do nothing, default to "Error code not Found"
    }
    return errCode;
  }

  /**
   * Returns "invalid_pl_id" when the key is missing or the response does not parse.
   * TemplateDataService.hasValidParams rejects that value.
   */
  public String getPlacementId() {
    String placementId = "";
    try {
      placementId = getJson().getString("placement_id");
    } catch (JSONException | NullPointerException e) {
      YMLogger.e("PlacementData", "Error Code JSON malformed", e);
      placementId = "invalid_pl_id";
    }
    return placementId;
  }

  // Parcelable which extracts an object directly from a Parcel
  public static final Parcelable.Creator<PlacementData> CREATOR =
      new Parcelable.Creator<PlacementData>() {

        // Reads the response, the view ID and the view time in the same order writeToParcel writes
        // them. The parsed JSON is not sent and is rebuilt lazily on the receiving side.
        @Override public PlacementData createFromParcel(Parcel parcel) {
          PlacementData data = new PlacementData(parcel.readString());
          data.setViewId(parcel.readString());
          data.setViewTime(parcel.readLong());
          return data;
        }

        @Override public PlacementData[] newArray(int size) {
          return new PlacementData[size];
        }
      };

  @Override public int describeContents() {
    return 0;
  }

  /**
   * The write order must match createFromParcel; changing either side alone misaligns the fields.
   */
  @Override public void writeToParcel(Parcel parcel, int i) {
    parcel.writeString(getResponse());
    parcel.writeString(getViewId());
    parcel.writeLong(getViewTime());
  }
}

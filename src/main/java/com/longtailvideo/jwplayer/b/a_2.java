/*
 * Holds app and device details fixed at construction and writes them out as a flat JSON object.
 * toJson stores each field under a fixed lowercase key, turns the two flags into 1 or 0 and adds a
 * constant sdkplatform of 1. On a JSONException the trace is printed and the partly filled object
 * is still returned.
 */
package com.longtailvideo.jwplayer.b;

import com.longtailvideo.jwplayer.e.i;

import org.json.JSONException;
import org.json.JSONObject;

public final class a_2 implements i {
  private String a;
  private String b;
  private String c;
  private String d;
  private String e;
  private boolean f;
  private boolean g;
  private String h;

  public a_2(String appName, String bundleId, String sdkVersion, String deviceId,
             String deviceModel, boolean systemCaptionsEnabled, boolean textToSpeechEnabled,
             String hardwareAcceleration) {
    this.a = appName;
    this.b = bundleId;
    this.c = sdkVersion;
    this.d = deviceId;
    this.e = deviceModel;
    this.f = systemCaptionsEnabled;
    this.g = textToSpeechEnabled;
    this.h = hardwareAcceleration;
  }

  public final JSONObject toJson() {
    JSONObject object = new JSONObject();
    try {
      object.put("applicationname", a);
      object.put("bundleid", b);
      object.put("iossdkversion", c);
      object.put("mobiledeviceid", d);
      object.put("mobiledevicemodel", this.e);
      object.put("sdkplatform", 1);
      // Field g holds the text-to-speech flag and f the captions flag, matching the constructor's
      // assignments.
      object.put("texttospeech", g ? 1 : 0);
      object.put("systemcaptions", f ? 1 : 0);
      object.put("hardwareacceleration", h);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return object;
  }
}

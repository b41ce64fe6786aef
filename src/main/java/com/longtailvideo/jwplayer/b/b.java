/*
 * Gathers the values for a_2 from the running device: the app label (or "Unknown" when the package
 * lookup fails), the package name, the string from m.a, the secure ANDROID_ID, the model, the
 * caption and touch-exploration states, and a comma-joined list of media codec names. Codecs are
 * read through the index-based MediaCodecList calls below Lollipop and through an ALL_CODECS
 * instance from Lollipop on.
 */
package com.longtailvideo.jwplayer.b;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.CaptioningManager;

import com.longtailvideo.jwplayer.e.m;

public final class b {
  public static a_2 a(Context context) {
    PackageManager pm = context.getPackageManager();
    ApplicationInfo ai = null;
    try {
      ai = pm.getApplicationInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    final String applicationName = (ai != null) ? pm.getApplicationLabel(ai).toString() : "Unknown";
    String bundleId = context.getPackageName();
    String sdkVersion = m.a(context);
    String deviceId = Settings.Secure.getString(context.getContentResolver(),
            Settings.Secure.ANDROID_ID);
    String deviceModel = Build.MODEL;
    // Below KitKat this is false, and the && keeps CAPTIONING_SERVICE from being queried there.
    boolean systemCaptionsEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
            ((CaptioningManager) context.getSystemService(Context.CAPTIONING_SERVICE)).isEnabled();
    // The text-to-speech flag is taken from whether touch exploration is on.
    boolean textToSpeechEnabled =
            ((AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE)).
                    isTouchExplorationEnabled();
    return new a_2(
            applicationName,
            bundleId,
            sdkVersion,
            deviceId,
            deviceModel,
            systemCaptionsEnabled,
            textToSpeechEnabled,
            a()
    );
  }

  // comma-separated names of the device's media codecs
  private static String a() {
    String codecNames;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      int codecCount = MediaCodecList.getCodecCount();
      MediaCodecInfo[] codecInfos = new MediaCodecInfo[codecCount];
      for (int i = 0; i < codecCount; i++) {
        codecInfos[i] = MediaCodecList.getCodecInfoAt(i);
      }
      codecNames = a(codecInfos);
    }
    else {
      codecNames = a(new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos());
    }
    return codecNames;
  }

  private static String a(MediaCodecInfo[] mediaCodecInfos) {
    String codecNames = "";
    for (int i = 0; i < mediaCodecInfos.length; ++i) {
      MediaCodecInfo mediaCodecInfo = mediaCodecInfos[i];
      // A comma follows every name except the last, so codecs A, B and C give "A,B,C", and an
      // empty array gives "".
      if (i != mediaCodecInfos.length - 1) {
        codecNames += mediaCodecInfo.getName() + ",";
      }
      else {
        codecNames += mediaCodecInfo.getName();
      }
    }
    return codecNames;
  }
}

/*
 * Copies the system caption style into a PlayerConfig, but only on KitKat or later with system
 * captions enabled. The method first clears every caption field through b, then refills colours,
 * opacities, edge style and font size from the CaptioningManager user style. Below Lollipop the
 * foreground and background colours and three edge types are copied unconditionally. From Lollipop
 * on, each field is copied only when the style reports it as set, and raised and depressed edges
 * are mapped too.
 */
package com.longtailvideo.jwplayer.a;

import android.os.Build;
import android.view.accessibility.CaptioningManager;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;

public final class a_2 {
  /**
   * Supplied by the constructor; isEnabled runs only after the KitKat check passes, because &&
   * stops early on older releases.
   */
  private CaptioningManager a;

  public a_2(CaptioningManager captioningManager) {
    this.a = captioningManager;
  }

  /**
   * Clears every caption field so that anything the system style does not set ends up null instead
   * of keeping an earlier config value.
   */
  private static void b(PlayerConfig config) {
    config.setCaptionsEdgeStyle(null);
    config.setCaptionsBackgroundColor(null);
    config.setCaptionsBackgroundOpacity(null);
    config.setCaptionsWindowColor(null);
    config.setCaptionsWindowOpacity(null);
    config.setCaptionsColor(null);
    config.setCaptionsFontSize(null);
    config.setCaptionsFontOpacity(null);
  }

  public final PlayerConfig a(PlayerConfig config) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && a
        .isEnabled()) {
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        b(config);
        CaptioningManager.CaptionStyle userStyle = a.getUserStyle();
        config.setCaptionsColor(com.longtailvideo.jwplayer.e.a_2.a(userStyle.foregroundColor));
        config.setCaptionsFontOpacity(a(userStyle.foregroundColor));
        config.setCaptionsBackgroundColor(com.longtailvideo.jwplayer.e.a_2.a(userStyle.backgroundColor));
        config.setCaptionsBackgroundOpacity(a(userStyle.backgroundColor));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
          config.setCaptionsWindowColor(com.longtailvideo.jwplayer.e.a_2.a(userStyle.windowColor));
          config.setCaptionsWindowOpacity(a(userStyle.windowColor));
        }
        // Only three edge types map in this branch; any other leaves the edge style null from the
        // reset.
        switch (userStyle.edgeType) {
          case CaptioningManager.CaptionStyle.EDGE_TYPE_NONE:
            config.setCaptionsEdgeStyle("none");
            break;
          case CaptioningManager.CaptionStyle.EDGE_TYPE_OUTLINE:
            config.setCaptionsEdgeStyle("uniform");
            break;
          case CaptioningManager.CaptionStyle.EDGE_TYPE_DROP_SHADOW:
            config.setCaptionsEdgeStyle("dropshadow");
            break;
          default:
            break;
        }
        // The base size 14 is scaled by the user's font scale and truncated: a scale of 1.5 gives
        // 21, and 1.25 gives 17.
        config.setCaptionsFontSize((int) (a.getFontScale() * 14.0F));
      }
      else {
        b(config);
        CaptioningManager.CaptionStyle userStyle = a.getUserStyle();
        // From Lollipop on, style fields can be unset; each has-check skips such a field so it
        // stays null.
        if (userStyle.hasForegroundColor()) {
          config.setCaptionsColor(com.longtailvideo.jwplayer.e.a_2.a(userStyle.foregroundColor));
          config.setCaptionsFontOpacity(a(userStyle.foregroundColor));
        }
        if (userStyle.hasBackgroundColor()) {
          config.setCaptionsBackgroundColor(com.longtailvideo.jwplayer.e.a_2.a(userStyle.backgroundColor));
          config.setCaptionsBackgroundOpacity(a(userStyle.backgroundColor));
        }
        if (userStyle.hasEdgeType()) {
          switch (userStyle.edgeType) {
            case CaptioningManager.CaptionStyle.EDGE_TYPE_NONE:
              config.setCaptionsEdgeStyle("none");
              break;
            case CaptioningManager.CaptionStyle.EDGE_TYPE_OUTLINE:
              config.setCaptionsEdgeStyle("uniform");
              break;
            case CaptioningManager.CaptionStyle.EDGE_TYPE_DROP_SHADOW:
              config.setCaptionsEdgeStyle("dropshadow");
              break;
            case CaptioningManager.CaptionStyle.EDGE_TYPE_RAISED:
              config.setCaptionsEdgeStyle("raised");
              break;
            case CaptioningManager.CaptionStyle.EDGE_TYPE_DEPRESSED:
              config.setCaptionsEdgeStyle("depressed");
              break;
            default:
              break;
          }
        }
        if (userStyle.hasWindowColor()) {
          config.setCaptionsWindowColor(com.longtailvideo.jwplayer.e.a_2.a(userStyle.windowColor));
          config.setCaptionsWindowOpacity(a(userStyle.windowColor));
        }
        config.setCaptionsFontSize((int) (a.getFontScale() * 14.0F));
      }
    }
    // The same instance is returned, changed in place, or left untouched when captions are off or
    // the release is older than KitKat.
    return config;
  }

  // alpha channel of an ARGB color as a percentage
  private static int a(int color) {
    // >>> keeps the shift unsigned, so alpha 0x80 gives 128*100/255 = 50 after integer division,
    // and 0xFF gives 100.
    return (color >>> 24) * 100 / 255;
  }
}

/*
 * Listens for sensor orientation events and, for each one, passes the activity through the e.b.a
 * calls. The listener is notified only when the result differs from the last value kept in c,
 * which starts at -1. The context must be an Activity, and listening starts in the constructor.
 */
package com.longtailvideo.jwplayer.b;

import android.app.Activity;
import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

public final class c {
  Context a;
  int c = -1;
  d b_3;
  public OrientationEventListener d;

  public c(Context context, d listener) {
    this.a = context;
    this.b_3 = listener;
    this.d = new OrientationEventListener(this.a,
            SensorManager.SENSOR_DELAY_NORMAL) {
      @Override
      public final void onOrientationChanged(int orientation) {
        int orientationInt = com.longtailvideo.jwplayer.e.b.a(
                com.longtailvideo.jwplayer.e.b.a((Activity) c.this.a));
        if (orientationInt != c.this.c) {
          c.this.c = orientationInt;
          c.this.b_3.a(c.this.c);
        }
      }
    };
    this.d.enable();
  }
}

/*
 * Stand-in for the outside video player's orientation helper (com.longtailvideo.jwplayer.e.b), which is not
 * served: the activity's display rotation (a Surface.ROTATION_* value) and that rotation in degrees.
 */
package com.longtailvideo.jwplayer.e;

import android.app.Activity;
import android.view.Surface;

public final class b {

    public static int a(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    public static int a(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}

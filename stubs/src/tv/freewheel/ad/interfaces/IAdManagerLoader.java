/*
 * Stand-in for the FreeWheel AdManager SDK's IAdManagerLoader (ads; the SDK is not served).
 */
package tv.freewheel.ad.interfaces;

import android.os.Handler;

public interface IAdManagerLoader {
	void loadAdManager(String url, Handler handler);
	IAdManager newAdManager();
}

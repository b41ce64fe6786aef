/*
 * Stand-in for the FreeWheel AdManager SDK's IAdManager (ads; the SDK is not served).
 */
package tv.freewheel.ad.interfaces;

import android.location.Location;

public interface IAdManager {
	void setLocation(Location location);
	void setServer(String server);
	void setNetwork(int networkId);
	IAdContext newContext();
}

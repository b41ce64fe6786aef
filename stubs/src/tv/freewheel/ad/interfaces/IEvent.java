/*
 * Stand-in for the FreeWheel AdManager SDK's IEvent (ads; the SDK is not served).
 */
package tv.freewheel.ad.interfaces;

import java.util.HashMap;

public interface IEvent {
	HashMap<String, Object> getData();
}

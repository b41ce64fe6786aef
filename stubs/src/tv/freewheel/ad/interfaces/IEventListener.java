/*
 * Stand-in for the FreeWheel AdManager SDK's IEventListener (ads; the SDK is not served).
 */
package tv.freewheel.ad.interfaces;

public interface IEventListener {
	void run(IEvent event);
}

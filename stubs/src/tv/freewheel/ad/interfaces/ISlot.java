/*
 * Stand-in for the FreeWheel AdManager SDK's ISlot, an ad slot (ads; the SDK is not served).
 */
package tv.freewheel.ad.interfaces;

public interface ISlot {
	double getTimePosition();
	String getCustomId();
	void play();
	void stop();
	double getTotalDuration();
	double getPlayheadTime();
}

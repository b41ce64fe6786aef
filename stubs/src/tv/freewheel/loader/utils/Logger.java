/*
 * Stand-in for the FreeWheel AdManager SDK's Logger (ads; the SDK is not served).
 */
package tv.freewheel.loader.utils;

public class Logger {
	private static int logLevel = 4;

	public static void setLogLevel(int level) {
		logLevel = level;
	}
}

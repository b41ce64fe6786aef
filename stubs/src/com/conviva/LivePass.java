/*
 * Stand-in for Conviva LivePass (video analytics; the SDK is not served and reports to Conviva's
 * servers). Plain: it keeps the monitoring sessions in memory and sends nothing.
 */
package com.conviva;

import java.util.HashMap;
import java.util.Map;

public class LivePass {
	private static final Map<Integer, ConvivaContentInfo> SESSIONS = new HashMap<Integer, ConvivaContentInfo>();
	private static final Map<Integer, Object> MONITORED = new HashMap<Integer, Object>();
	private static int nextId = 1;

	public static synchronized int createSession(Object player, ConvivaContentInfo info) {
		int id = nextId++;
		SESSIONS.put(id, info);
		MONITORED.put(id, player);
		return id;
	}

	public static synchronized void pauseMonitor(int sessionId) {
		MONITORED.remove(sessionId);
	}

	public static synchronized void resumeMonitor(int sessionId, Object player) {
		if (SESSIONS.containsKey(sessionId)) {
			MONITORED.put(sessionId, player);
		}
	}

	public static synchronized void cleanupSession(int sessionId) {
		SESSIONS.remove(sessionId);
		MONITORED.remove(sessionId);
	}
}

package com.dallalor.android.source;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.util.Arrays;
import java.util.Map;

/**
 * Robolectric plug-in (listed in META-INF/services): before each test's Android environment is built, ends the ad
 * requests that an earlier test's Google ad views left open. Play services ads 8.4.0 wait 10 s for a WebView that
 * never loads under Robolectric, then post the failure to the main looper; a failure that lands while the next
 * test's environment is being built runs the earlier test's AdViewHelper listener before any application exists.
 * Interrupted, the wait fails at once, and the failure is posted before Robolectric clears the main looper.
 */
public class PendingAdRequests implements TestEnvironmentLifecyclePlugin {

	@Override
	public void onSetupApplicationState() {
		for (Thread worker : Thread.getAllStackTraces().keySet()) {
			if (worker.getName().startsWith("AdWorker(")) {
				worker.interrupt();
			}
		}
		long end = System.currentTimeMillis() + 5000;
		while (busyAdWorkers() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** True while an ad worker thread runs a task (an idle one waits in its pool's getTask). */
	private static boolean busyAdWorkers() {
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			if (thread.getKey().getName().startsWith("AdWorker(")
					&& !Arrays.toString(thread.getValue()).contains("ThreadPoolExecutor.getTask")) {
				return true;
			}
		}
		return false;
	}
}

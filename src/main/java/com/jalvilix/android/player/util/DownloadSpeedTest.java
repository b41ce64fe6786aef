package com.jalvilix.android.player.util;

import java.util.List;

/**
 * Test current download speed, just to run this demo like this.<p>
 * new DownloadSpeedTest(array of url, new CallBack{} ).testDownloadSpeed
 *
 */
public class DownloadSpeedTest implements Runnable{
	public interface CallBack{
		void onProgressUpdate(int progress);
		void onTestFinish(int speed);
		void onError(String msg);
	}
	
	public DownloadSpeedTest(List<String> testUrls,CallBack cb) {
		
	}
	
	/**
	 * Each call starts a new thread that runs run(); the call returns without waiting.
	 */
	public void testDownloadSpeed() {
		new Thread(this).start();
	}

	@Override
	public void run() {
		
	}
}

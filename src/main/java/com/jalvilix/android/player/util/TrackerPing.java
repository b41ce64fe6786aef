/*
 * Sends tracking URLs as fire-and-forget GET requests on one background thread. ping queues a URL
 * in a shared list and starts a worker only when none is running; run drains the list in order and
 * lets the thread end after a few idle seconds. The list and the tracker reference are both
 * guarded by the list's lock.
 */
package com.jalvilix.android.player.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class TrackerPing implements Runnable {
    private static final String TAG = "TrackerPing";
    private static TrackerPing tracker = null;
    private static List<String> ping_list = new ArrayList<String>();

    public static void ping(String url) {
        synchronized (ping_list) {
            ping_list.add(url);
            if (tracker == null) {
                tracker = new TrackerPing();
                Thread th = new Thread(tracker);
                th.start();
            }
        }
    }

    @Override
    public void run() {
        JalvilixDebuger.d(TAG, "ping thread start");
        // i counts idle one-second waits and a ping resets it to 0, so the thread ends five empty
        // seconds after the last ping, or after six if it never found one.
        for (int i = 0; i < 7; i++) {
            String url = null;
            synchronized (ping_list) {
                if (ping_list.size() > 0) {
                    url = ping_list.remove(0);
                } else if (i == 6) {
                    // Clearing tracker under the same lock that ping uses means a URL added after
                    // this point starts a new thread instead of waiting in the list.
                    tracker = null;
                    break;
                }
            }
            if (url != null) {
                i = 0;
                try {
                    // Failures are ignored, so a bad URL costs one request and never stops the
                    // queue.
                    httpPing(url);
                } catch (Exception e) {
                }

            } else {
                try {
                    Thread.sleep(1 * 1000);
                } catch (Exception e) {

                }
            }
        }
        JalvilixDebuger.d(TAG, "ping thread end");
    }

    private int httpPing(String url) throws MalformedURLException, IOException {
        int sCode = 0;
        HttpURLConnection jconn = (HttpURLConnection) new URL(url).openConnection();
        try {
            InputStream input = jconn.getInputStream();
            input.close();
            sCode = jconn.getResponseCode();
        } finally {
            jconn.disconnect();
        }
        JalvilixDebuger.d(TAG, "ping done:" + url);
        return sCode;
    }

}

/*
 * Passes the system configuration-changed broadcast on to listeners held in one static list shared
 * by every receiver instance. Registration and notification both lock on the class. Notification
 * loops over a copy, so callbacks run outside the lock.
 */
package com.lanvalor.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationReceiver extends BroadcastReceiver {

    private static List<ConfigurationListener> listeners = new ArrayList<ConfigurationListener>();

    public static synchronized void addListener(ConfigurationListener listener) {
        // Duplicates are found with equals and skipped, so a listener registered twice is still
        // called only once per broadcast.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        YMLogger.i("SystemReceiver", "Configuration Changed Intent Received");
        String intentAction = intent.getAction();
        // Any other action delivered here is logged above but otherwise ignored.
        if (intentAction.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
            notifyListeners();
        }
    }

    private void notifyListeners() {
        List<ConfigurationListener> snapshot;
        synchronized (ConfigurationReceiver.class) {
            // The copy is taken under the lock, so a callback can call addListener without
            // disturbing this loop.
            snapshot = new ArrayList<ConfigurationListener>(listeners);
        }
        for (ConfigurationListener listener : snapshot) {
            listener.onConfigurationChanged();
        }
    }
}

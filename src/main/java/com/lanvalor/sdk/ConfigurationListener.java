/*
 * Callback with no arguments, run when the device configuration changes.
 */
package com.lanvalor.sdk;

public interface ConfigurationListener {

    public void onConfigurationChanged();
}

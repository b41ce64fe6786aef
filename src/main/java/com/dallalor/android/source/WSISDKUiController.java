package com.dallalor.android.source;

/**
 * Navigation between the radar screens: the host activity (ViewAnimatedRadar) implements it, and the map and
 * map-settings fragments call back through it.
 */
public interface WSISDKUiController {

	void goToPreviousScreen();

	void showTransparency();

	void showMapSettingsScreen();

	void showMapScreen();
}

package com.lanvalor.sdk.util;

import android.content.Context;

/**
 * Keeps the application context that InitializationService hands over.
 */
public class SdkUtils {
	private static Context appContext;

	public static void init(Context context) {
		appContext = context;
	}
}

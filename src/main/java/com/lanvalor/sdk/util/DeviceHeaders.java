package com.lanvalor.sdk.util;

/**
 * Optional device and fingerprint headers sent as "dh" and "fh" in a placement request. Left out
 * of the request while null or "none".
 */
public class DeviceHeaders {
	public static String deviceHeader;
	public static String fingerprintHeader;
}

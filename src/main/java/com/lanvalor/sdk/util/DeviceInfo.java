/*
 * A plain mutable holder for device, locale, network, app, advertising and location fields, with
 * one constructor that fills placeholder defaults and one that copies another instance field by
 * field.
 */
package com.lanvalor.sdk.util;

public class DeviceInfo {

	public String carrier;
	public String deviceModel;
	public int apiLevel;
	public String osVersion;
	public String locale;
	public String countryCode;
	public String networkType;
	public String appVersion;
	public String advertisingId;
	public boolean limitAdTracking;
	public String timeZone;
	public double latitude;
	public double longitude;
	/**
	 * Strings start as "unknown" and apiLevel as -1, while latitude and longitude start at
	 * -1337.7, outside the valid ±90 and ±180 degree ranges.
	 */
	public DeviceInfo(){
		this.carrier = "unknown";
		this.deviceModel = "unknown";
		this.apiLevel = -1;
		this.osVersion = "unknown";
		this.locale = "unknown";
		this.countryCode = "unknown";
		this.networkType = "unknown";
		this.appVersion = "unknown";
		this.advertisingId = "unknown";
		this.limitAdTracking = false;
		this.timeZone = "unknown";
		this.latitude = -1337.7;
		this.longitude = -1337.7;
	}
	
	/**
	 * Copies all thirteen fields directly, so a field added to the class must also be added here;
	 * a null argument throws NullPointerException.
	 */
	public DeviceInfo(DeviceInfo other){
		this.carrier = other.carrier;
		this.deviceModel = other.deviceModel;
		this.apiLevel = other.apiLevel;
		this.osVersion = other.osVersion;
		this.locale = other.locale;
		this.countryCode = other.countryCode;
		this.networkType = other.networkType;
		this.appVersion = other.appVersion;
		this.advertisingId = other.advertisingId;
		this.limitAdTracking = other.limitAdTracking;
		this.timeZone = other.timeZone;
		this.latitude = other.latitude;
		this.longitude = other.longitude;
	}
}

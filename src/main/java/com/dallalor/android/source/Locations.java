package com.dallalor.android.source;

/**
 * Holder for one saved weather location. isGPS is the stored string "true" or "false".
 */
public class Locations {

	private long id;
	private String placeID;
	private String name;
	private String zip;
	private String isGPS;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getPlaceID() {
		return placeID;
	}
	public void setPlaceID(String val) {
		placeID = val;
	}
	public String getName() {
		return name;
	}
	public void setName(String val) {
		name = val;
	}
	public String getZip() {
		return zip;
	}
	public void setZip(String val) {
		zip = val;
	}
	public String getIsGPS() {
		return isGPS;
	}
	public void setIsGPS(String val) {
		isGPS = val;
	}
}

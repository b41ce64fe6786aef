/*
 * Holds one hourly forecast entry as a mutable record: a long id and a zip string beside thirty
 * string fields, each read and written only through its own get_ and set_ pair. No method links
 * one field to another, so values that describe the same thing in different forms are stored side
 * by side and never converted or checked. A field left unset reads back as null, and the id reads
 * as 0.
 */
package com.dallalor.android.source;

public class WXHourly {
	/**
	 * Stays 0 until setId is called; nothing here generates or compares ids.
	 */
	private long id = 0;
	private String zip;
	/**
	 * The UTC and local dates are separate strings; neither is derived from the other, so setting
	 * one leaves the other unchanged and the two can disagree.
	 */
	private String valid_date_utc;
	private String valid_date_local;
	private String temp;
	private String tempC;
	private String sky_code;
	private String sky_code_ext;
	private String icon_code;
	/**
	 * The three sky text lengths are independent fields; a caller that fills only sky_long gets
	 * null back from the medium and short getters.
	 */
	private String sky_long;
	private String sky_medium;
	private String sky_short;
	/**
	 * Kept as text with no numeric or range check; for example a value of "abc" is stored and
	 * returned as is.
	 */
	private String precip_chance; 
	private String snow_chance;
	private String rh;
	private String wind_speed_mph;
	private String wind_speed_km;
	private String wind_speed_kn;
	private String wind_deg;
	private String wind_dir;
	private String heat_index;
	private String heat_indexC;
	private String wind_chill;
	private String wind_chillC;
	/**
	 * The two visibility variants are stored separately, like the three wind speeds above, with no
	 * conversion between them.
	 */
	private String visibility_mi;
	private String visibility_km;
	private String cloud_coverage;
	private String dewpoint;
	private String dewpointC;
	private String uv_index;
	private String uv_description;
	private String uv_warn;
	

	// - get methods -----------------------------------------------------------
	public long getId() {return id;}
	/**
	 * Each getter returns the stored reference as is, null included, so display code must handle
	 * missing values itself.
	 */
	public String get_zip() {return zip;}
	public String get_valid_date_utc() {return valid_date_utc;}
	public String get_valid_date_local() {return valid_date_local;}
	public String get_temp() {return temp;}
	public String get_tempC() {return tempC;}
	public String get_sky_code() {return sky_code;}
	public String get_sky_code_ext() {return sky_code_ext;}
	public String get_icon_code() {return icon_code;}
	public String get_sky_long() {return sky_long;}
	public String get_sky_medium() {return sky_medium;}
	public String get_sky_short() {return sky_short;}
	public String get_precip_chance() {return precip_chance;}
	public String get_snow_chance() {return snow_chance;}
	public String get_rh() {return rh;}
	public String get_wind_speed_mph() {return wind_speed_mph;}
	public String get_wind_speed_km() {return wind_speed_km;}
	public String get_wind_speed_kn() {return wind_speed_kn;}
	public String get_wind_deg() {return wind_deg;}
	public String get_wind_dir() {return wind_dir;}
	public String get_heat_index() {return heat_index;}
	public String get_heat_indexC() {return heat_indexC;}
	public String get_wind_chill() {return wind_chill;}
	public String get_wind_chillC() {return wind_chillC;}
	public String get_visibility_mi() {return visibility_mi;}
	public String get_visibility_km() {return visibility_km;}
	public String get_cloud_coverage() {return cloud_coverage;}
	public String get_dewpoint() {return dewpoint;}
	public String get_dewpointC() {return dewpointC;}
	public String get_uv_index() {return uv_index;}
	public String get_uv_description() {return uv_description;}
	public String get_uv_warn() {return uv_warn;}

	// - set methods -----------------------------------------------------------
	public void setId(long val) {this.id = val;}
	/**
	 * Setters overwrite unconditionally and accept any string, null or empty included; the last
	 * call for a field always wins.
	 */
	public void set_zip(String val) {this.zip = val;}
	public void set_valid_date_utc(String val) {this.valid_date_utc = val;}
	public void set_valid_date_local(String val) {this.valid_date_local = val;}
	public void set_temp(String val) {this.temp = val;}
	public void set_tempC(String val) {this.tempC = val;}
	public void set_sky_code(String val) {this.sky_code = val;}
	public void set_sky_code_ext(String val) {this.sky_code_ext = val;}
	public void set_icon_code(String val) {this.icon_code = val;}
	public void set_sky_long(String val) {this.sky_long = val;}
	public void set_sky_medium(String val) {this.sky_medium = val;}
	public void set_sky_short(String val) {this.sky_short = val;}
	public void set_precip_chance(String val) {this.precip_chance = val;}
	public void set_snow_chance(String val) {this.snow_chance = val;}
	public void set_rh(String val) {this.rh = val;}
	public void set_wind_speed_mph(String val) {this.wind_speed_mph = val;}
	public void set_wind_speed_km(String val) {this.wind_speed_km = val;}
	public void set_wind_speed_kn(String val) {this.wind_speed_kn = val;}
	public void set_wind_deg(String val) {this.wind_deg = val;}
	public void set_wind_dir(String val) {this.wind_dir = val;}
	public void set_heat_index(String val) {this.heat_index = val;}
	public void set_heat_indexC(String val) {this.heat_indexC = val;}
	public void set_wind_chill(String val) {this.wind_chill = val;}
	public void set_wind_chillC(String val) {this.wind_chillC = val;}
	public void set_visibility_mi(String val) {this.visibility_mi = val;}
	public void set_visibility_km(String val) {this.visibility_km = val;}
	public void set_cloud_coverage(String val) {this.cloud_coverage = val;}
	public void set_dewpoint(String val) {this.dewpoint = val;}
	public void set_dewpointC(String val) {this.dewpointC = val;}
	public void set_uv_index(String val) {this.uv_index = val;}
	public void set_uv_description(String val) {this.uv_description = val;}
	public void set_uv_warn(String val) {this.uv_warn = val;}
}

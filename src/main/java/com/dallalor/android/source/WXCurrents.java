/*
 * Holds one set of current readings as a mutable record: a long id plus thirty-two string fields,
 * each reached only through its own getter and setter. No method reads or changes any field but
 * its own, so nothing here derives one value from another, checks a value, or keeps related fields
 * in step. Callers fill an instance with setters in any order and read it back with getters. A
 * field that was never set reads back as null, and the id reads as 0.
 */
package com.dallalor.android.source;

public class WXCurrents {
	/**
	 * Starts at 0 explicitly, so an object whose setId was never called cannot be told apart by id
	 * from one that was given 0.
	 */
	private long id = 0;
	private String zip;
	/**
	 * Kept as text rather than a date type; nothing here parses or orders it, so comparing two
	 * updated values compares strings unless the caller converts them first.
	 */
	private String updated;
	private String location;
	private String temperature;
	/**
	 * Each field ending in C sits beside a same-named field without the suffix, but the two are
	 * stored separately. Setting temperature leaves temperatureC as it was, so a caller that
	 * changes one must also set the other or the pair will disagree.
	 */
	private String temperatureC;
	private String dewpoint;
	private String dewpointC;
	private String rh;
	private String wind_dir;
	private String wind_speed;
	private String wind_deg;
	private String wind_gusts;
	private String pressure;
	private String weather;
	private String sky;
	private String icon_code;
	private String ceiling;
	private String visibility;
	private String heat_index;
	private String heat_indexC;
	private String wind_chill;
	private String wind_chillC;
	private String feels_like;
	private String feels_likeC;
	private String snow_depth;
	/**
	 * The six_hour and twenty_four_hour fields are four independent strings; nothing checks that a
	 * max is at least its min, or relates the six-hour values to the twenty-four-hour ones.
	 */
	private String six_hour_max;
	private String twenty_four_hour_max;
	private String six_hour_min;
	private String twenty_four_hour_min;
	private String six_hour_precip;
	private String twenty_four_hour_precip;
	private String temp_trend;

	// - get methods -----------------------------------------------------------
	public long getId() {return id;}
	/**
	 * Each getter returns the stored reference unchanged, including null for any field no setter
	 * has touched, so callers that format these values must handle null themselves.
	 */
	public String get_zip() {return zip;}
	public String get_updated() {return updated;}
	public String get_location() {return location;}
	public String get_temperature() {return temperature;}
	public String get_temperatureC() {return temperatureC;}
	public String get_dewpoint() {return dewpoint;}
	public String get_dewpointC() {return dewpointC;}
	public String get_rh() {return rh;}
	public String get_wind_dir() {return wind_dir;}
	public String get_wind_speed() {return wind_speed;}
	public String get_wind_deg() {return wind_deg;}
	public String get_wind_gusts() {return wind_gusts;}
	public String get_pressure() {return pressure;}
	public String get_weather() {return weather;}
	public String get_sky() {return sky;}
	public String get_icon_code() {return icon_code;}
	public String get_ceiling() {return ceiling;}
	public String get_visibility() {return visibility;}
	public String get_heat_index() {return heat_index;}
	public String get_heat_indexC() {return heat_indexC;}
	public String get_wind_chill() {return wind_chill;}
	public String get_wind_chillC() {return wind_chillC;}
	public String get_feels_like() {return feels_like;}
	public String get_feels_likeC() {return feels_likeC;}
	public String get_snow_depth() {return snow_depth;}
	public String get_six_hour_max() {return six_hour_max;}
	public String get_twenty_four_hour_max() {return twenty_four_hour_max;}
	public String get_six_hour_min() {return six_hour_min;}
	public String get_twenty_four_hour_min() {return twenty_four_hour_min;}
	public String get_six_hour_precip() {return six_hour_precip;}
	public String get_twenty_four_hour_precip() {return twenty_four_hour_precip;}
	public String get_temp_trend() {return temp_trend;}

	// - set methods -----------------------------------------------------------
	public void setId(long val) {this.id = val;}
	/**
	 * Each setter assigns whatever it receives, null or empty included, and replaces the previous
	 * value without merging. Calling a setter twice keeps only the second value.
	 */
	public void set_zip(String val) {this.zip = val;}
	public void set_updated(String val) {this.updated = val;}
	public void set_location(String val) {this.location = val;}
	public void set_temperature(String val) {this.temperature = val;}
	public void set_temperatureC(String val) {this.temperatureC = val;}
	public void set_dewpoint(String val) {this.dewpoint = val;}
	public void set_dewpointC(String val) {this.dewpointC = val;}
	public void set_rh(String val) {this.rh = val;}
	public void set_wind_dir(String val) {this.wind_dir = val;}
	public void set_wind_speed(String val) {this.wind_speed = val;}
	public void set_wind_deg(String val) {this.wind_deg = val;}
	public void set_wind_gusts(String val) {this.wind_gusts = val;}
	public void set_pressure(String val) {this.pressure = val;}
	public void set_weather(String val) {this.weather = val;}
	public void set_sky(String val) {this.sky = val;}
	public void set_icon_code(String val) {this.icon_code = val;}
	public void set_ceiling(String val) {this.ceiling = val;}
	public void set_visibility(String val) {this.visibility = val;}
	public void set_heat_index(String val) {this.heat_index = val;}
	public void set_heat_indexC(String val) {this.heat_indexC = val;}
	public void set_wind_chill(String val) {this.wind_chill = val;}
	public void set_wind_chillC(String val) {this.wind_chillC = val;}
	public void set_feels_like(String val) {this.feels_like = val;}
	public void set_feels_likeC(String val) {this.feels_likeC = val;}
	public void set_snow_depth(String val) {this.snow_depth = val;}
	public void set_six_hour_max(String val) {this.six_hour_max = val;}
	public void set_twenty_four_hour_max(String val) {this.twenty_four_hour_max = val;}
	public void set_six_hour_min(String val) {this.six_hour_min = val;}
	public void set_twenty_four_hour_min(String val) {this.twenty_four_hour_min = val;}
	public void set_six_hour_precip(String val) {this.six_hour_precip = val;}
	public void set_twenty_four_hour_precip(String val) {this.twenty_four_hour_precip = val;}
	public void set_temp_trend(String val) {this.temp_trend = val;}

}

/*
 * Holds one forecast period as a mutable record: a long id and a zip string beside many text
 * fields, with the same get_ and set_ accessor pattern as the other record classes in this
 * package. Besides the combined fields it carries separate day and night versions of several of
 * them, and wind speed in three variants. Each accessor touches only its own field, so the class
 * never computes night values from day values and never picks between them. Code that reads an
 * instance decides which set to show and must handle null for anything left unset.
 */
package com.dallalor.android.source;

public class WXDaily {
	/**
	 * Defaults to 0 until setId is called; no method here assigns or checks ids.
	 */
	private long id = 0;
	private String zip;
	/**
	 * Plain text as supplied; nothing ties it to a date or checks it against other instances with
	 * the same zip.
	 */
	private String day_name;
	private String temp_high;
	private String temp_highC;
	private String temp_low;
	private String temp_lowC;
	/**
	 * short_phrase, phrase_day and phrase_night, along with phrase_dayC and phrase_nightC further
	 * down, are five independent strings; setting one never fills in or clears another.
	 */
	private String short_phrase;
	private String phrase_day;
	private String phrase_night;
	private String icon_code;
	private String sky_code;
	private String sky_text;
	/**
	 * Stored as text with no check that it is numeric or inside any range, so whatever the caller
	 * passes, even an empty string, is returned unchanged.
	 */
	private String precip_chance;
	private String snow_chance;
	private String rh;
	/**
	 * The three wind speed variants are separate fields with no conversion between them. A caller
	 * that sets only wind_speed_mph leaves wind_speed_km and wind_speed_kn null.
	 */
	private String wind_speed_mph;
	private String wind_speed_km;
	private String wind_speed_kn;
	private String wind_deg;
	private String wind_dir;
	private String cloud_coverage;
	private String uv_index;
	private String uv_description;
	private String uv_warn;
	/**
	 * Rise and set values are unrelated strings; nothing checks that sunrise comes before sunset
	 * or that moonrise and moonset are present together.
	 */
	private String sunrise;
	private String sunset;
	private String moonrise;
	private String moonset;
	private String moon_phase;
	private String moon_phase_text;
	/**
	 * From here on, several fields repeat the combined ones above in day and night form (sky_code,
	 * precip_chance, icon_code, sky_text). Both the combined field and its day and night versions
	 * can be set, and none of them overwrites the others.
	 */
	private String sky_code_day;
	private String sky_code_night;
	private String precip_chance_day;
	private String precip_chance_night;
	private String icon_code_day;
	private String icon_code_night;
	private String sky_text_day;
	private String sky_text_night;
	/**
	 * For humidity and wind only a night variant exists; the unsuffixed rh and wind fields above
	 * serve as the daytime counterpart, so reading day values means reading those.
	 */
	private String rh_night;
	private String wind_speed_mph_night;
	private String wind_speed_km_night;
	private String wind_speed_kn_night;
	private String wind_deg_night;
	private String wind_dir_night;
	/**
	 * Suffixed copies of the day and night phrases, kept apart from phrase_day and phrase_night;
	 * filling one pair does not fill the other.
	 */
	private String phrase_dayC;
	private String phrase_nightC;
	/**
	 * Two snow amount variants, stored independently like the wind speeds; setting one leaves the
	 * other as it was.
	 */
	private String snow_amount_in;
	private String snow_amount_cm;

	// - get methods -----------------------------------------------------------
	public long getId() {return id;}
	public String get_zip() {return zip;}
	public String get_day_name() {return day_name;}
	public String get_temp_high() {return temp_high;}
	public String get_temp_highC() {return temp_highC;}
	public String get_temp_low() {return temp_low;}
	public String get_temp_lowC() {return temp_lowC;}
	public String get_short_phrase() {return short_phrase;}
	public String get_phrase_day() {return phrase_day;}
	public String get_phrase_night() {return phrase_night;}
	public String get_icon_code() {return icon_code;}
	public String get_sky_code() {return sky_code;}
	public String get_sky_text() {return sky_text;}
	public String get_precip_chance() {return precip_chance;}
	public String get_snow_chance() {return snow_chance;}
	public String get_rh() {return rh;}
	public String get_wind_speed_mph() {return wind_speed_mph;}
	public String get_wind_speed_km() {return wind_speed_km;}
	public String get_wind_speed_kn() {return wind_speed_kn;}
	public String get_wind_deg() {return wind_deg;}
	public String get_wind_dir() {return wind_dir;}
	public String get_cloud_coverage() {return cloud_coverage;}
	public String get_uv_index() {return uv_index;}
	public String get_uv_description() {return uv_description;}
	public String get_uv_warn() {return uv_warn;}
	public String get_sunrise() {return sunrise;}
	public String get_sunset() {return sunset;}
	public String get_moonrise() {return moonrise;}
	public String get_moonset() {return moonset;}
	public String get_moon_phase() {return moon_phase;}
	public String get_moon_phase_text() {return moon_phase_text;}
	/**
	 * These getters differ only in brace spacing; each is still a single read of its own field.
	 */
	public String get_sky_code_day(){ return sky_code_day;}
	public String get_sky_code_night(){ return sky_code_night;}
	public String get_precip_chance_day(){ return precip_chance_day;}
	public String get_precip_chance_night(){ return precip_chance_night;}
	public String get_icon_code_day(){ return icon_code_day;}
	public String get_icon_code_night(){ return icon_code_night;}
	public String get_sky_text_day(){ return sky_text_day;}
	public String get_sky_text_night(){ return sky_text_night;}
	public String get_rh_night(){ return rh_night;}
	public String get_wind_speed_mph_night(){ return wind_speed_mph_night;}
	public String get_wind_speed_km_night(){ return wind_speed_km_night;}
	public String get_wind_speed_kn_night(){ return wind_speed_kn_night;}
	public String get_wind_deg_night(){ return wind_deg_night;}
	public String get_wind_dir_night(){ return wind_dir_night;}
	public String get_phrase_dayC(){ return phrase_dayC;}
	public String get_phrase_nightC(){ return phrase_nightC;}
	public String get_snow_amount_in(){ return snow_amount_in;}
	public String get_snow_amount_cm(){ return snow_amount_cm;}

	// - set methods -----------------------------------------------------------
	public void setId(long val) {this.id = val;}
	public void set_zip(String val) {this.zip = val;}
	public void set_day_name(String val) {this.day_name = val;}
	public void set_temp_high(String val) {this.temp_high = val;}
	public void set_temp_highC(String val) {this.temp_highC = val;}
	public void set_temp_low(String val) {this.temp_low = val;}
	public void set_temp_lowC(String val) {this.temp_lowC = val;}
	public void set_short_phrase(String val) {this.short_phrase = val;}
	public void set_phrase_day(String val) {this.phrase_day = val;}
	public void set_phrase_night(String val) {this.phrase_night = val;}
	public void set_icon_code(String val) {this.icon_code = val;}
	public void set_sky_code(String val) {this.sky_code = val;}
	public void set_sky_text(String val) {this.sky_text = val;}
	public void set_precip_chance(String val) {this.precip_chance = val;}
	public void set_snow_chance(String val) {this.snow_chance = val;}
	public void set_rh(String val) {this.rh = val;}
	public void set_wind_speed_mph(String val) {this.wind_speed_mph = val;}
	public void set_wind_speed_km(String val) {this.wind_speed_km = val;}
	public void set_wind_speed_kn(String val) {this.wind_speed_kn = val;}
	public void set_wind_deg(String val) {this.wind_deg = val;}
	public void set_wind_dir(String val) {this.wind_dir = val;}
	public void set_cloud_coverage(String val) {this.cloud_coverage = val;}
	public void set_uv_index(String val) {this.uv_index = val;}
	public void set_uv_description(String val) {this.uv_description = val;}
	public void set_uv_warn(String val) {this.uv_warn = val;}
	public void set_sunrise(String val) {this.sunrise = val;}
	public void set_sunset(String val) {this.sunset = val;}
	public void set_moonrise(String val) {this.moonrise = val;}
	public void set_moonset(String val) {this.moonset = val;}
	public void set_moon_phase(String val) {this.moon_phase = val;}
	public void set_moon_phase_text(String val) {this.moon_phase_text = val;}
	public void set_sky_code_day(String val){ this.sky_code_day = val;}
	public void set_sky_code_night(String val){ this.sky_code_night = val;}
	public void set_precip_chance_day(String val){ this.precip_chance_day = val;}
	public void set_precip_chance_night(String val){ this.precip_chance_night = val;}
	public void set_icon_code_day(String val){ this.icon_code_day = val;}
	public void set_icon_code_night(String val){ this.icon_code_night = val;}
	public void set_sky_text_day(String val){ this.sky_text_day = val;}
	public void set_sky_text_night(String val){ this.sky_text_night = val;}
	public void set_rh_night(String val){ this.rh_night = val;}
	public void set_wind_speed_mph_night(String val){ this.wind_speed_mph_night = val;}
	public void set_wind_speed_km_night(String val){ this.wind_speed_km_night = val;}
	public void set_wind_speed_kn_night(String val){ this.wind_speed_kn_night = val;}
	public void set_wind_deg_night(String val){ this.wind_deg_night = val;}
	public void set_wind_dir_night(String val){ this.wind_dir_night = val;}
	public void set_phrase_dayC(String val){ this.phrase_dayC = val;}
	public void set_phrase_nightC(String val){ this.phrase_nightC = val;}
	public void set_snow_amount_in(String val){ this.snow_amount_in = val;}
	public void set_snow_amount_cm(String val){ this.snow_amount_cm = val;}
}

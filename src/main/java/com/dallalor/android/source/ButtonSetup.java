/*
 * Mutable holder whose setters store values unchecked: every string is null and id is 0 until set.
 * The adzone field is exposed as getAdZone and setAdZone with a capital Z, unlike HomeButton's
 * getAdzone.
 */
package com.dallalor.android.source;

/**
 * Holder for one drawer button of the setup table, grouped by its container title.
 */
public class ButtonSetup {

	private long id;
	private String title;
	private String data;
	private String extra;
	private String action;
	/**
	 * Holds the container title the buttons are grouped under.
	 */
	private String container;
	private String adzone;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String val) {
		title = val;
	}
	public String getData() {
		return data;
	}
	public void setData(String val) {
		data = val;
	}
	public String getExtra() {
		return extra;
	}
	public void setExtra(String val) {
		extra = val;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String val) {
		action = val;
	}
	public String getContainer() {
		return container;
	}
	public void setContainer(String val) {
		container = val;
	}
	public String getAdZone() {
		return adzone;
	}
	public void setAdZone(String val) {
		adzone = val;
	}
}

/*
 * Mutable holder whose setters store values unchecked: every string is null and id is 0 until set.
 * It has the same fields as ButtonSetup minus container, plus image, and its accessors are named
 * getAdzone and setAdzone with a lowercase z.
 */
package com.dallalor.android.source;

/**
 * Holder for one home screen tile of the homescreen table.
 */
public class HomeButton {

	private long id;
	private String title;
	private String data;
	private String extra;
	private String image;
	private String action;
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
	public String getImage() {
		return image;
	}
	public void setImage(String val) {
		image = val;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String val) {
		action = val;
	}
	public String getAdzone() {
		return adzone;
	}
	public void setAdzone(String val) {
		adzone = val;
	}
}

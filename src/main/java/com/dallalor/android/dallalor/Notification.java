/*
 * Mutable holder whose setters store values unchecked: strings stay null and id stays 0 until set.
 * Several accessor names differ from their fields: category pairs with AlertCategory, date with
 * AlertDate, module with AppModule, sid with StoryID, and st with StoryTitle.
 */
package com.dallalor.android.dallalor;

/**
 * Holder for one push message of the notifications table. viewed is the stored string "true"
 * or "false".
 */
public class Notification {

	private long id;
	private String category;
	private String date;
	private String alertText;
	private String alertTitle;
	private String module;
	private String sid;
	private String st;
	/**
	 * Kept as text rather than a boolean, so readers must compare the string themselves, and it is
	 * null until setViewed is called.
	 */
	private String viewed;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getAlertCategory() {
		return category;
	}
	public void setAlertCategory(String val) {
		category = val;
	}
	public String getAlertDate() {
		return date;
	}
	public void setAlertDate(String val) {
		date = val;
	}
	public String getAlertText() {
		return alertText;
	}
	public void setAlertText(String val) {
		alertText = val;
	}
	public String getAlertTitle() {
		return alertTitle;
	}
	public void setAlertTitle(String val) {
		alertTitle = val;
	}
	public String getAppModule() {
		return module;
	}
	public void setAppModule(String val) {
		module = val;
	}
	public String getStoryID() {
		return sid;
	}
	public void setStoryID(String val) {
		sid = val;
	}
	public String getStoryTitle() {
		return st;
	}
	public void setStoryTitle(String val) {
		st = val;
	}
	public String getViewed() {
		return viewed;
	}
	public void setViewed(String val) {
		viewed = val;
	}
}

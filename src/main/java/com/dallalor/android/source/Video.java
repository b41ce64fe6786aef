/*
 * Holds one stored video of a news article, keyed by story id, with its video id, title, duration
 * text and HD, SD and caption URLs, through plain getters and setters.
 */
package com.dallalor.android.source;

public class Video {

	/**
	 * Numeric row id, separate from the string video id.
	 */
	private long id;
	private String sid;
	private String vidid;
	private String title;
	private String duration;
	private String hdURL;
	private String sdURL;
	private String captionURL;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getStoryID() {
		return sid;
	}
	public void setStoryID(String sid) {
		this.sid = sid;
	}
	public String getVideoID() {
		return vidid;
	}
	public void setVideoID(String val) {
		vidid = val;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String val) {
		title = val;
	}
	public String getDuration() {
		return duration;
	}
	public void setDuration(String val) {
		duration = val;
	}
	public String getHdURL() {
		return hdURL;
	}
	public void setHdURL(String val) {
		hdURL = val;
	}
	public String getSdURL() {
		return sdURL;
	}
	public void setSdURL(String val) {
		sdURL = val;
	}
	public String getCaptionURL() {
		return captionURL;
	}
	public void setCaptionURL(String val) {
		captionURL = val;
	}
	
	
}

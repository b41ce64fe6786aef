package com.dallalor.android.source;

/**
 * Plain data holder for one document attached to a story, linked by story id.
 */
public class Document {

	private long id;
	private String sid, title, url;

	public void setId(long id) { this.id = id; }

	public void setStoryID(String val) { sid = val; }

	public String getTitle() { return title; }
	public void setTitle(String val) { title = val; }

	public String getURL() { return url; }
	public void setURL(String val) { url = val; }

}

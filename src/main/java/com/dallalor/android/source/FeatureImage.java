package com.dallalor.android.source;

/**
 * Plain data holder for one feature image of a story, linked by story id. Only stored; nothing reads it back.
 */
public class FeatureImage {

	private long id;
	private String sid, url, title, caption, shortCaption, credit;

	public void setId(long id) { this.id = id; }

	public void setStoryID(String val) { sid = val; }

	public void setURL(String val) { url = val; }

	public void setTitle(String val) { title = val; }

	public void setCaption(String val) { caption = val; }

	public void setShortCaption(String val) { shortCaption = val; }

	public void setCredit(String val) { credit = val; }

}

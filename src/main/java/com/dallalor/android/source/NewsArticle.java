/*
 * Each field has a plain getter and setter, except the nine flags. Those are set from strings and
 * read back through check methods rather than get methods. Until a setter runs, id and placement
 * are 0, every string is null and every flag is false.
 */
package com.dallalor.android.source;

/**
 * Plain data holder for one news story, filled column by column from the news table. The flags
 * arrive as the strings "true"/"false" and only the exact string "true" sets them. A list
 * placeholder (an ad row) carries only its title; its placement stays 0.
 */
public class NewsArticle {

	private long id;
	/**
	 * Placement is a plain int with no range check, and rows that never call setPlacement keep 0.
	 */
	private int placement;
	private String storyID, title, text, link, summary, date, author, thumbnail, image, gaddress, path, shortCaption, sidebar, embeddedHTML;
	/**
	 * The field names do not always match their accessors: hasVideos is set by setHasVideo and
	 * read by checkVideo, and isBreaking is read by checkBreakingStatus.
	 */
	private boolean hasSlideShow, hasVideos, isBreaking, hasDocs, hasRelated, hasLinks, showComments, hasFeatureImages, nativeAd;

	/**
	 * Every value arrives through the setters after construction; nothing is required up front.
	 */
	public NewsArticle() {
	}

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }

	public String getStoryID() { return storyID; }
	public void setStoryID(String val) { storyID = val; }

	public String getTitle() { return title; }
	public void setTitle(String val) { title = val; }

	public String getText() { return text; }
	public void setText(String val) { text = val; }

	public String getLink() { return link; }
	public void setLink(String val) { link = val; }

	public String getSummary() { return summary; }
	public void setSummary(String val) { summary = val; }

	public String getDate() { return date; }
	public void setDate(String val) { date = val; }

	public int getPlacement() { return placement; }
	public void setPlacement(int val) { placement = val; }

	public String getAuthor() { return author; }
	public void setAuthor(String val) { author = val; }

	public String getThumbnail() { return thumbnail; }
	public void setThumbnail(String val) { thumbnail = val; }

	public String getImage() { return image; }
	public void setImage(String val) { image = val; }

	public String getGAddress() { return gaddress; }
	public void setGAddress(String val) { gaddress = val; }

	public String getPath() { return path; }
	public void setPath(String val) { path = val; }

	public String getShortCaption() { return shortCaption; }
	public void setShortCaption(String val) { shortCaption = val; }

	public String getSidebar() { return sidebar; }
	public void setSidebar(String val) { sidebar = val; }

	public String getEmbeddedHTML() { return embeddedHTML; }
	public void setEmbeddedHTML(String val) { embeddedHTML = val; }

	public boolean checkSlideShow() { return hasSlideShow; }
	/**
	 * The argument is the receiver of equals, so passing null throws a NullPointerException
	 * instead of giving false. The comparison is case-sensitive and does not trim, so "TRUE" or "
	 * true" both leave the flag false. The same holds for every flag setter below.
	 */
	public void setHasSlideShow(String val) { hasSlideShow = val.equals("true"); }

	public boolean checkVideo() { return hasVideos; }
	/**
	 * The video flag takes precedence over the slideshow flag in the card adapters, so a story
	 * with both shows only the play icon.
	 */
	public void setHasVideo(String val) { hasVideos = val.equals("true"); }

	public boolean checkBreakingStatus() { return isBreaking; }
	public void setIsBreaking(String val) { isBreaking = val.equals("true"); }

	public boolean checkDocs() { return hasDocs; }
	public void setHasDocs(String val) { hasDocs = val.equals("true"); }

	public boolean checkRelated() { return hasRelated; }
	public void setHasRelated(String val) { hasRelated = val.equals("true"); }

	public boolean checkLinks() { return hasLinks; }
	public void setHasLinks(String val) { hasLinks = val.equals("true"); }

	public boolean checkShowComments() { return showComments; }
	public void setShowComments(String val) { showComments = val.equals("true"); }

	public boolean checkFeatureImages() { return hasFeatureImages; }
	public void setHasFeatureImages(String val) { hasFeatureImages = val.equals("true"); }

	public boolean checkNativeAd() { return nativeAd; }
	/**
	 * Like the other flags, this one is stored as a boolean, so the original string value cannot
	 * be recovered from the object.
	 */
	public void setNativeAd(String val) { nativeAd = val.equals("true"); }

}

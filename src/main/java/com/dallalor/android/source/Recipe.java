/*
 * Holds one recipe row as plain fields with getters and setters, without validating any value.
 */
package com.dallalor.android.source;

public class Recipe {

	private long id;
	/**
	 * Text fields stay null until set, so any getter can return null for a value never filled in.
	 */
	private String rid, author, date, directions, image, ingredients, link, path, placement, summary, thumbnail, title;
	private boolean hasSlideShow, hasVideos;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
	
	public String getAuthor() { return author; }
	public void setAuthor(String val) { author = val; }
	
	public String getDate() { return date; }
	public void setDate(String val) { date = val; }
	
	public String getDirections() { return directions; }
	public void setDirections(String val) { directions = val; }
	
	public String getImage() { return image; }
	public void setImage(String val) { image = val; }
	
	public String getIngredients() { return ingredients; }
	public void setIngredients(String val) { ingredients = val; }
	
	public String getLink() { return link; }
	public void setLink(String val) { link = val; }
	
	public String getPath() { return path; }
	public void setPath(String val) { path = val; }
	
	public String getPlacement() { return placement; }
	public void setPlacement(String val) { placement = val; }
	
	public String getRID() { return rid; }
	public void setRID(String val) { rid = val; }
	
	public String getSummary() { return summary; }
	public void setSummary(String val) { summary = val; }
	
	public String getThumbnail() { return thumbnail; }
	public void setThumbnail(String val) { thumbnail = val; }
	
	public String getTitle() { return title; }
	public void setTitle(String val) { title = val; }
	
	public boolean checkSlideShow() { return hasSlideShow; }
	/**
	 * The flags arrive as strings, and only the exact lowercase "true" sets them, so "True" or "1"
	 * gives false. A null argument throws NullPointerException.
	 */
	public void setHasSlideShow(String ss) {
		hasSlideShow = ss.equals("true");
		}
	  
	public boolean checkVideo() { return hasVideos; }
	public void setHasVideo(String val) {
		hasVideos = val.equals("true");
		}

	
}

/*
 * Plain data holder for an event: a numeric id plus title, location, summary, information, url,
 * date and time strings, each with a getter and setter and no validation.
 */
package com.dallalor.android.source;

public class Event {

    private long id;
    private String title;
    private String location;
    private String summary;
    private String information;
    private String url;
    /**
     * Date and time are separate strings stored as given; nothing here parses or combines them.
     */
    private String date;
    private String time;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) { this.title = title; }

    /**
     * The accessors are named getURL and setURL, while the field is url.
     */
    public String getURL() {
        return url;
    }

    public void setURL(String url) { this.url = url; }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) { this.location = location; }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) { this.summary = summary; }

    public String getInformation() {
        return information;
    }

    public void setInformation(String information) { this.information = information; }

    public String getTime() {
        return time;
    }

    public void setTime(String time) { this.time = time; }

    public String getDate() {
        return date;
    }

    public void setDate(String date) { this.date = date; }

}

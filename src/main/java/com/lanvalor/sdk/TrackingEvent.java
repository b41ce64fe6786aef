/*
 * Holds the timing, page view and placement fields common to tracking events, and turns them into
 * a URL query fragment that subclasses extend.
 */
package com.lanvalor.sdk;

public abstract class TrackingEvent {

  private String pageViewId;
  private long pageViewTime;
  private long startTime;
  private long endTime;
  private String placementId;

  public void setStartTime(long time) {
    startTime = time;
  }

  public void setEndTime(long time) {
    endTime = time;
  }

  public void setPageViewId(String id) {
    pageViewId = id;
  }

  public void setPageViewTime(long time) {
    pageViewTime = time;
  }

  public void setPlacementId(String placementId) { this.placementId = placementId; }

  protected String toQueryString() {
    // Example: start 5, end 6, page view id abc, page view time 4 and placement p1 give
    // stime=5&etime=6&pvid=abc&pvt=4&plid=p1&x=0&y=0. An unset id is written as null.
    String queryString = "";
    queryString += "stime=" + startTime;
    queryString += "&";
    queryString += "etime=" + endTime;
    queryString += "&";
    queryString += "pvid=" + pageViewId;
    queryString += "&";
    queryString += "pvt=" + pageViewTime;
    queryString += "&";
    queryString += "plid=" + placementId;
    queryString += "&";
    queryString += "x=0&y=0";

    return queryString;
  }



}

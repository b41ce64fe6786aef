package com.lanvalor.sdk;

/**
 * Encapsulates information concerning a scroll event
 */
public class ScrollEvent extends TrackingEvent {


    /**
     * The direction that the user scrolled
     */
    private ScrollDirection direction;


    /**
     * The user scroll threshold that was reached
     */
    private float threshold;


    /**
     * The height of the parent page
     */
    private float pageViewHeight;


    /**
     * Creates a new ScrollEvent
     */
    public ScrollEvent(ScrollDirection scrollDirection, float threshold, float pageViewHeight) {
        this.direction = scrollDirection;
        this.threshold = threshold;
        this.pageViewHeight = pageViewHeight;
    }


    /**
     * Converts this event to a query string for event submission in a request
     */
    @Override
    protected String toQueryString() {
        String query = "";
        query += "type=eng";
        query += "&";
        query += "di=";
        if (direction == ScrollDirection.UP) {
            query += "1";
        } else {
            query += "0";
        }
        query += "&";
        query += "thd=" + threshold;
        query += "&";
        query += "pt=" + pageViewHeight;
        query += "&";
        query += super.toQueryString();

        return query;
    }


    /**
     * Enumeration of possible scroll directions
     */
    public enum ScrollDirection {
        DOWN,
        UP
    }



}

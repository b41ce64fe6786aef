/*
 * Writes a view event as a type code, followed by the shared fields from TrackingEvent.
 */
package com.lanvalor.sdk;

public class ViewEvent extends TrackingEvent {

    private ViewType type;

    public void setType(ViewType type) {
        this.type = type;
    }

    @Override
    public String toQueryString() {
        String queryString = "type=";
        // setType must run first, because a null type makes this switch throw a
        // NullPointerException. Example: FULLY_VIEWED gives type=fv&stime=...
        switch (type) {
            case VIEWED:
                queryString += "v";
                break;
            case FULLY_VIEWED:
                queryString += "fv";
                break;
            case DURATION:
                queryString += "d";
                break;
        }
        queryString += "&";
        queryString += super.toQueryString();
        return queryString;
    }

    public enum ViewType {
        VIEWED,
        FULLY_VIEWED,
        DURATION
    }
}

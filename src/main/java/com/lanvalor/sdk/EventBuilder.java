/*
 * Holds the page view, placement and clock values that event builders share, and copies them into
 * a TrackingEvent through fillEvent.
 */
package com.lanvalor.sdk;

import com.lanvalor.sdk.util.TimestampProvider;

public abstract class EventBuilder {

    protected TimestampProvider clock;
    protected String pageViewId;
    protected long pageViewTime;
    protected String placementId;

    public void setPageViewId(String pageViewId) {
        this.pageViewId = pageViewId;
    }

    public void setPageViewTime(long pageViewTime) {
        this.pageViewTime = pageViewTime;
    }

    public void setPlacementId(String placementId) { this.placementId = placementId; }

    public void setClock(TimestampProvider clock) { this.clock = clock; }

    protected void fillEvent(TrackingEvent event) {
        event.setPlacementId(placementId);
        event.setPageViewId(pageViewId);
        event.setPageViewTime(pageViewTime);
        // The clock must be set before fillEvent runs. Start and end come from two separate reads
        // of the clock, so they can differ slightly.
        event.setStartTime(clock.getTimestamp());
        event.setEndTime(clock.getTimestamp());
    }

}

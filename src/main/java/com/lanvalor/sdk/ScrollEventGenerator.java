/*
 * Builds scroll events stamped with placement and page-view data, then queues their query strings
 * through TrackingEventService. Each generator stops after a configured number of events.
 */
package com.lanvalor.sdk;

import com.lanvalor.sdk.model.Placement;
import com.lanvalor.sdk.util.SystemClock;

/**
 * Creates and submits scroll events
 */
public class ScrollEventGenerator extends EventBuilder {

    private int eventCount = 0;

    public void recordScroll(ScrollEvent.ScrollDirection scrollDirection, float threshold, float height) {
        // The cap is read from AdConfigParser on every call but counted per instance. With a limit
        // of 3, the fourth and later scrolls are dropped.
        if (eventCount < AdConfigParser.maxVertScrollTrackCount) {
            ScrollEvent event = new ScrollEvent(scrollDirection, threshold, height);
            // Fills the inherited placement and page-view fields before the event is turned into
            // its query string.
            fillEvent(event);
            TrackingEventService.enqueueEvent(YMSdk.getAppContext(), event.toQueryString());
            eventCount++;
        }
    }


    public static ScrollEventGenerator fromPlacement(Placement placement) {
        ScrollEventGenerator eventGenerator = new ScrollEventGenerator();
        eventGenerator.setPlacementId(placement.getPlacementId());
        eventGenerator.setPageViewId(placement.getPageViewId());
        eventGenerator.setPageViewTime(placement.getPageViewTime());
        eventGenerator.setClock(new SystemClock());

        return eventGenerator;
    }

}

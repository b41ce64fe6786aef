/*
 * Turns viewability updates for one placement into at most three tracking events: viewed, fully
 * viewed, and a duration event when a fully viewed ad leaves view. Each update is reduced to one
 * area percentage. One-shot flags stop each event from being sent twice. Every event is queued to
 * TrackingEventService as a query string that carries the placement and page view details from
 * EventBuilder, which createForPlacement fills in from a Placement.
 */
package com.lanvalor.sdk;

import com.lanvalor.sdk.model.Placement;
import com.lanvalor.sdk.util.SystemClock;
import com.lanvalor.sdk.util.YMLogger;

public class ViewabilityEventGenerator extends EventBuilder {
    /**
     * Set just before the viewed event, whose check runs ahead of the other two, so every event's
     * start time is the moment the ad first became visible.
     */
    long viewedTimestamp;
    boolean viewedSent = false;
    boolean fullyViewedSent = false;
    boolean durationSent = false;

    public void onViewabilityChanged(int widthPercentage, int heightPercentage) {
        // Once the duration event has been sent, all later updates are ignored.
        if (!durationSent) {
            int totalViewablePercentage = 0;
            try {
                totalViewablePercentage = calculateViewablePercentage(widthPercentage, heightPercentage);
            } catch (IllegalArgumentException e) {
                YMLogger.w("ViewabilityEventGenerator", "Attempted to calculate viewability to invalid percentages: Width=" + widthPercentage + ", Height=" + heightPercentage);
            }

            if (!viewedSent && totalViewablePercentage >= 1) {
                sendViewedEvent();
            }

            // A single update of 100 by 100 sends both viewed and fully viewed, with viewed first
            // because its check runs earlier.
            if (!fullyViewedSent && totalViewablePercentage >= 100) {
                sendFullyViewedEvent();
            }

            // Sent on the first update below 1% after a fully viewed event. An ad that was viewed
            // but never fully viewed never sends it.
            if (fullyViewedSent && totalViewablePercentage < 1) {
                sendDurationEvent();
            }
        }
    }

    private void sendViewedEvent() {
        viewedTimestamp = clock.getTimestamp();
        sendEvent(ViewEvent.ViewType.VIEWED);
        viewedSent = true;
    }

    private void sendFullyViewedEvent(){
        sendEvent(ViewEvent.ViewType.FULLY_VIEWED);
        fullyViewedSent = true;
    }

    private void sendDurationEvent(){
        sendEvent(ViewEvent.ViewType.DURATION);
        durationSent = true;
    }

    private void sendEvent(ViewEvent.ViewType eventType) {
        ViewEvent event = new ViewEvent();
        event.setPlacementId(placementId);
        event.setStartTime(viewedTimestamp);
        event.setEndTime(clock.getTimestamp());
        event.setPageViewId(pageViewId);
        event.setPageViewTime(pageViewTime);
        event.setType(eventType);
        TrackingEventService.enqueueEvent(YMSdk.getAppContext(), event.toQueryString());
    }

    public static int calculateViewablePercentage(int widthPercentage, int heightPercentage) {
        if (widthPercentage > 100 || widthPercentage < 0 || heightPercentage > 100 || heightPercentage < 0) {
            throw new IllegalArgumentException("Invalid Percentage Used");
        }
        // Integer division rounds the area down: 50% by 50% gives 2500 / 100 = 25, and 10% by 9%
        // gives 0, which counts as out of view.
        int viewablePercentage = (widthPercentage * heightPercentage) / 100;
        return viewablePercentage;
    }

    public static ViewabilityEventGenerator createForPlacement(Placement placement) {
        ViewabilityEventGenerator eventGenerator = new ViewabilityEventGenerator();
        eventGenerator.setPlacementId(placement.getPlacementId());
        eventGenerator.setPageViewId(placement.getPageViewId());
        eventGenerator.setPageViewTime(placement.getPageViewTime());
        // The clock must be set before any update arrives, because sending an event reads it.
        eventGenerator.setClock(new SystemClock());
        return eventGenerator;
    }
}

/*
 * Callbacks through which an ad manager, named by its int id, reports no-start, request completion
 * and slot end.
 */
package com.jalvilix.android.player.free_weel_ad;

import tv.freewheel.ad.interfaces.IEvent;

public interface IPlayerHolder {
    public void onEventFreeWheelNoStart(int id);
    
    public void onEventFreeWheelAfterRequestComplete(int id,IEvent e);

    public void onEventFreeWheelSlotEnd(int id,IEvent e);
}

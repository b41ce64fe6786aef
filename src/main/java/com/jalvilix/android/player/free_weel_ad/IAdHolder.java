/*
 * Callbacks an ad loader uses to get the Activity and to report context creation, load failure,
 * the moment before the request is submitted, request completion and ad events, plus ad event type
 * codes.
 */
package com.jalvilix.android.player.free_weel_ad;

import android.app.Activity;

import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IEvent;

public interface IAdHolder {
  public Activity getActivity();
  public void onAdContextCreated(IAdContext adcontext) ;
  public void onAdManagerLoadFailed() ;
  public void beforeSubmitRequest() ;
  public void onRequestComplete(IEvent e) ;
  public void onAdEvnet(int event,IEvent e) ;
  public final static int AD_EVENT_AD_CLICK = 1;
  public final static int AD_EVENT_SLOT_START = 2;
  public final static int AD_EVENT_SLOT_END = 3;
}

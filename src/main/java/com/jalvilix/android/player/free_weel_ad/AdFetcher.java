/*
 * Fetches ads through the FreeWheel SDK in two asynchronous stages. loadAd asks the loader for the
 * ad manager, and the handler reports back on the calling thread. On success, onAdManagerLoaded
 * creates the manager and context, applies the stored settings, registers event listeners and
 * submits the request. The IAdHolder receives each milestone: context created, before submit,
 * request complete, slot and click events, or manager load failure. The disposed flag is shared
 * between these callbacks so that work arriving after dispose is dropped.
 */
package com.jalvilix.android.player.free_weel_ad;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalvilix.android.player.Global;
import com.jalvilix.android.player.util.JalvilixDebuger;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Random;

import tv.freewheel.ad.factories.AdManagerLoaderFactory;
import tv.freewheel.ad.interfaces.IAdContext;
import tv.freewheel.ad.interfaces.IAdManager;
import tv.freewheel.ad.interfaces.IAdManagerLoader;
import tv.freewheel.ad.interfaces.IConstants;
import tv.freewheel.ad.interfaces.IEvent;
import tv.freewheel.ad.interfaces.IEventListener;

public class AdFetcher {
	protected IAdManager adManager; 
	private IAdHolder adHolder;
	private IAdManagerLoader adManagerLoader;
    private IAdContext adContext;
    private IConstants adConstants;
    private static String TAG = "AdFetcher";
    
	/**
	 * Used only when the player setting gives a null or empty manager URL.
	 */
	public static final String AD_MANAGER_URL = "https://adm.fwmrm.net/p/your_app_profile/AdManager.fpk";
	
	/**
	 * Only onAdManagerLoaded and the request-complete listener read this flag. The slot and click
	 * listeners forward events whether or not the fetcher is disposed.
	 */
	private boolean disposed = false;
	
	private int network_id = 0;
    private String fw_ad_server = "";
    private String own_profile = "";
    private String section = "";
    private String video_id = "";
    private double duration = 0.0;
    private boolean auto_play = true;
    private Properties key_values;
    private int fallback_id;

	/**
	 * Only stores the arguments. Nothing is loaded until loadAd is called, and the same values are
	 * applied to the context in onAdManagerLoaded.
	 */
	public AdFetcher(IAdHolder adHolder, int network_id, String fw_ad_server, String own_profile, String section, String video_id, double duration, boolean auto_play, Properties key_values, int fallback_id) {
		this.adHolder = adHolder;
		this.network_id = network_id;
		this.fw_ad_server = fw_ad_server;
		this.own_profile = own_profile;
		this.key_values = key_values;
		this.section = section;
		this.video_id = video_id;
		this.duration = duration;
		this.auto_play = auto_play;
		this.fallback_id = fallback_id;
	}
	
	public void loadAd() {
		JalvilixDebuger.d(TAG,"loadAd===============");
		adManagerLoader = AdManagerLoaderFactory.getInstance(adHolder.getActivity().getApplicationContext());

        // A Handler built without a Looper binds to the current thread's Looper. loadAd must
        // therefore run on a thread that has one, such as the main thread, or construction throws.
        Handler onAdManagerLoadedHanlder = new Handler() {
			@Override
			public void handleMessage(Message msg) {
			
				JalvilixDebuger.d(TAG,"onAdManagerLoadedHanlder");
				// Bundle.getBoolean returns false for a missing key, so a message without
				// "success" takes the failure path.
				boolean success = msg.getData().getBoolean("success");
				JalvilixDebuger.d("Mytest","msg:" + msg );
				if (success) {
				  onAdManagerLoaded();
    	        
				}
				else {
                    adHolder.onAdManagerLoadFailed();
				}
			}
		};
			
		String adManagerUrl = Global.playerSetting.getFreeWheelAdManagerUrl();
		if (adManagerUrl==null || adManagerUrl.length()==0)
		{
			adManagerUrl = AD_MANAGER_URL;
		}
		JalvilixDebuger.d(TAG,"free wheel ad manager url:[" + adManagerUrl + "]");
		adManagerLoader.loadAdManager(adManagerUrl,onAdManagerLoadedHanlder);
		
	}
	
	/**
	 * Runs on the handler's thread once the manager has loaded. Holder callbacks are made in this
	 * order: onAdContextCreated, beforeSubmitRequest, then the event callbacks after
	 * submitRequest.
	 */
	private void onAdManagerLoaded(){
		  JalvilixDebuger.d(TAG,"onAdManagerLoaded");
		  // A dispose that lands while the manager is still loading stops the context from being
		  // built and no request from being sent.
		  if(disposed) {
              Log.w(TAG,"adFetcher has been disposed, do nothing in onAdManagerLoaded()");
	      } else {
	          adManager = adManagerLoader.newAdManager();
	          // A loader that reports success can still yield no manager. This is treated the same
	          // as a failed load.
	          if(adManager == null) {
                adHolder.onAdManagerLoadFailed();
	          } else {
	        		// May be null when the device has no provider or no last fix. The null is
	        		// passed to setLocation unchanged.
	        		Location info = getLocationInfo();
	        		
	        		JalvilixDebuger.d(TAG,"Location" + (info!=null? info.toString():"null"));
	        		adManager.setLocation(info);
	        		
	        		adManager.setServer(fw_ad_server);
	        		adManager.setNetwork(network_id);
	        		
                    adContext = adManager.newContext();
                    adContext.setActivity(adHolder.getActivity());
                    // The holder gets the context before the profile, visitor, key-values and site
                    // section are set.
                    adHolder.onAdContextCreated(adContext);
                    
	        		/*
	        		 * Get the IConstants instance from the AdContext to avoid hardcoded constants.
        			*/
        	        adConstants = adContext.getConstants();
        	        
        	        JalvilixDebuger.d(TAG,"Set the " + own_profile + " as the profile");
        	        adContext.setProfile(own_profile, null, null, null);
        	        adContext.setVisitor("visitor_test", null, 0, null);
        	        adContext.setVisitorHttpHeader("name_1", "value_1");
        	        adContext.setCapability(adConstants.CAPABILITY_SLOT_TEMPLATE(), adConstants.CAPABILITY_STATUS_ON());
        	        
        	        //add key-values
        	        if(key_values!=null) {
	    	            // Every key in the Properties table becomes a key-value. getProperty
	    	            // returns null when the stored value is not a String, and that null is
	    	            // passed on.
	    	            Iterator it = key_values.keySet().iterator();
            	        while(it.hasNext()){
            	        	String key = it.next().toString();
            	        	String value = key_values.getProperty(key);
            	        	adContext.addKeyValue(key.toString(), value);
	                        JalvilixDebuger.d(TAG, "Set a key value:"+key+"|"+value);
            	        }
        	        }
        	        
        	        JalvilixDebuger.d(TAG,"fallback_id is " + fallback_id);
        	        // Reseeding from the current time in milliseconds gives a new int on each
        	        // call, possibly negative, as the second argument to setSiteSection.
        	        Random rnd = new Random();
        	        rnd.setSeed(new Date().getTime());
        	        adContext.setSiteSection(section, rnd.nextInt(), 0, 0, fallback_id);
        	        adContext.setVideoAsset(video_id, duration, null, auto_play, 0, 0, 0, 0);
        	        
        	        // At this point the context is fully configured, but no listeners are attached
        	        // and nothing has been sent yet.
        	        adHolder.beforeSubmitRequest();
        	        
        	        JalvilixDebuger.d(TAG,"Send the submint to :" + fw_ad_server + " id:" + network_id);
        	        // Request completion is the only SDK event, apart from the slot and click
        	        // events below, that reaches the holder. It is dropped once the fetcher is
        	        // disposed.
        	        adContext.addEventListener(adConstants.EVENT_REQUEST_COMPLETE(),new IEventListener() {  
			        	@Override
			        	public void run(final IEvent evt){
                            if(disposed) {
                                Log.w(TAG, "adFetcher has been disposed, do nothing in requestCompleteListener");
                            } else {
                                adHolder.onRequestComplete (evt);    
                            }
			    			
			        	}
			        });
        	        
        	        JalvilixDebuger.d(TAG,"TESTEVENT start set the new listeners");
			        
                    // The ad loaded, type click, ad complete, ad started, user action and
                    // accept-invitation listeners only write debug logs.
                    adContext.addEventListener(adConstants.EVENT_AD_LOADED(),new IEventListener() {  
			        	@Override
			        	public void run(final IEvent evt){
			        		
			        		JalvilixDebuger.d(TAG,"TESTEVENT EVENT_AD_LOADED");
			        			
			        	}
			        });

                    adContext.addEventListener(adConstants.EVENT_TYPE_CLICK(),new IEventListener() {  
			        	@Override
			        	public void run(final IEvent evt){
			        		
			        		JalvilixDebuger.d(TAG,"TESTEVENT EVENT_TYPE_CLICK");
			        			
			        	}
			        });
			        
                    adContext.addEventListener(adConstants.EVENT_AD_COMPLETE(),new IEventListener() {  
			        	@Override
			        	public void run(final IEvent evt){
			        		
			        		JalvilixDebuger.d(TAG,"TESTEVENT EVENT_AD_COMPLETE");
			        			
			        	}
			        });
			        
                    adContext.addEventListener(adConstants.EVENT_AD_STARTED(),new IEventListener() {  
			        	@Override
			        	public void run(final IEvent evt){
			        		
			        		JalvilixDebuger.d(TAG,"TESTEVENT EVENT_AD_STARTED");
			        			
			        	}
			        });
			        
                    adContext.addEventListener(adConstants.EVENT_USER_ACTION_NOTIFIED(),new IEventListener() {  
			        	@Override
			        	public void run(final IEvent evt){
			        		
			        		JalvilixDebuger.d(TAG,"TESTEVENT EVENT_USER_ACTION_NOTIFIED");
			        			
			        	}
			        });
			        
                    adContext.addEventListener(adConstants.EVENT_AD_ACCEPT_INVITATION(),new IEventListener() {  
			        	@Override
			        	public void run(final IEvent evt){
			        		
			        		JalvilixDebuger.d(TAG,"TESTEVENT EVENT_AD_CCEPT_INVITATION");
			        			
			        	}
			        });
			        
                    
                    adContext.addEventListener(adConstants.EVENT_SLOT_STARTED(),new IEventListener() {  
			        	@Override
			        	public void run(final IEvent evt){
			        		
			        		JalvilixDebuger.d(TAG,"TESTEVENT EVENT_SLOT_STARTED");
			        		// The holder tells events apart by this int: 1 for ad click, 2 for
			        		// slot started and 3 for slot ended.
			        		adHolder.onAdEvnet(2, evt);
			        			
			        	}
			        });
			        
                    adContext.addEventListener(adConstants.EVENT_SLOT_ENDED(),new IEventListener() {  
			        	@Override
			        	public void run(final IEvent evt){
			        		
			        		JalvilixDebuger.d(TAG,"TESTEVENT EVENT_SLOT_ENDED");
			        		adHolder.onAdEvnet(3, evt);
			        			
			        	}
			        });
   
                    adContext.addEventListener(adConstants.EVENT_AD_CLICK(),new IEventListener() {  
        	        	@Override
        	        	public void run(final IEvent evt){
        	        		
        	        		JalvilixDebuger.d(TAG,"TESTEVENT EVENT_AD_CLICK");
        	        		
        	        		// Every entry of the click event's data map is logged before the event
        	        		// is forwarded with code 1.
        	        		HashMap<String, Object> eventData = evt.getData();
            	        	Iterator<String> it2 = eventData.keySet().iterator();
            	            while(it2.hasNext()) {
            	        	    String key = it2.next();
				        	    JalvilixDebuger.d(TAG,"TESTEVENT key:" + key + " value:" + eventData.get(key));
				            }
				            
        	        		adHolder.onAdEvnet(1, evt);
        	        			
        	        	}
        	        });
        	        // All listeners are attached before this call, so events raised by the request
        	        // have a listener waiting for them.
        	        adContext.submitRequest(10.0);
	          }
	      }
	}
		
	private Location getLocationInfo() {

		// Uses an empty Criteria with enabledOnly set to false, so a disabled provider can be
		// chosen. Its last known location may then be stale or null.
		LocationManager locManager = (LocationManager) adHolder.getActivity().getSystemService(Context.LOCATION_SERVICE);
			 
		Criteria criteria = new Criteria();
 
		String provider = locManager.getBestProvider(criteria, false);
		// no location provider on this device
		if (provider == null) {
			return null;
		}
 
		Location location = locManager.getLastKnownLocation(provider);

		return location;
	}

	/**
	 * Marks this fetcher as disposed so that pending callbacks do nothing.
	 * */
	public void dispose(){
		// Only sets the flag. Listeners stay registered on the context, and an in-flight load or
		// request still completes inside the SDK.
		disposed = true;
	}
}

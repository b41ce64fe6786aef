/*
 * Turns a button's action key and parameters into an Intent that opens one of the app's screens.
 * getAction and getHomeAction read the fields of a ButtonSetup or HomeButton, and getSingleIntent
 * takes raw strings; all three pass them to the private getIntent. getIntent picks the target
 * activity from the action string and adds extras for that action. It then adds title, action,
 * container, adzone and trackerString to every Intent it returns. The Context given at
 * construction is used to build each Intent and, for radar, to read default shared preferences and
 * the install source.
 */
package com.dallalor.android.source;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class ActionHandler {

	private Context context;
	
	public ActionHandler(Context c) {		
		context = c;
	}
	
	public Intent getAction(ButtonSetup btn, String tracker) {		
		return getIntent(btn.getAction(), btn.getTitle(), btn.getData(), btn.getExtra(), btn.getContainer(), btn.getAdZone(), tracker);
	}
	
	public Intent getHomeAction(HomeButton btn, String title, String tracker) {		
		// A home button's own title becomes the container, and is also appended to the tracker:
		// tracker "Home" with button title "Weather" gives "Home/Weather".
		return getIntent(btn.getAction(), title, btn.getData(), btn.getExtra(), btn.getTitle(), btn.getAdzone(), tracker+"/"+btn.getTitle());
	}
	
	public Intent getSingleIntent( String action, String title, String data, String extra, String container, String adzone, String tracker) {
		return getIntent(action, title, data, extra, container, adzone, tracker);
	}
	
	private Intent getIntent( String action, String title, String data, String extra, String container, String adzone, String tracker) {
		Intent i = null;
		SharedPreferences sp;
		
		// A switch on a String matches with equals, so each action key must match a case label
		// exactly in spelling and case.
		switch (action){
     		case "action_headlines" : 				
     			i = new Intent(context, ViewHeadlines.class);
				i.putExtra("path",data);
				i.putExtra("search",extra);
     			break;
     		case "action_recipes" : 				
     			i = new Intent(context, ViewRecipes.class);
				i.putExtra("path",data);
				i.putExtra("search",extra);
     			break;
     		case "action_slide_show" : 				
     			i = new Intent(context, WebViewActivity.class);
				i.putExtra("url",data);
				// Flags such as openExternal are put as String extras "true"/"false", not as
				// booleans.
				i.putExtra("openExternal","false");
				i.putExtra("isImageGallery","true");
				i.putExtra("showFullScreen","true");
				i.putExtra("fromStory","true");
     			break;
     		// The two gallery actions build the same slide-show URL and differ only in
     		// showFullScreen. action_slide_show instead uses data itself as the URL and adds
     		// fromStory.
     		case "action_image_gallery_full" : 					
     			i = new Intent(context, WebViewActivity.class);
				// data and extra are concatenated into the query unencoded: data "x" and extra "y"
				// give "/templates/App_Slide_Show?imgs=x&titles=y".
				i.putExtra("url","/templates/App_Slide_Show?imgs="+data+"&titles="+extra);
				i.putExtra("openExternal","false");
				i.putExtra("isImageGallery","true");
				i.putExtra("showFullScreen","true");
     			break;
     		case "action_image_gallery" : 					
     			i = new Intent(context, WebViewActivity.class);
				i.putExtra("url","/templates/App_Slide_Show?imgs="+data+"&titles="+extra);
				i.putExtra("openExternal","false");
				i.putExtra("isImageGallery","true");
				i.putExtra("showFullScreen","false");
     			break;
     		case "action_get_map" : 					
     			i = new Intent(context, ViewMap.class);
				i.putExtra("gaddress",data);
				i.putExtra("snippet",extra);
     			break;
     		case "action_get_comments" : 					
     			i = new Intent(context, ViewComments.class);
				i.putExtra("sid",data);
				i.putExtra("path",extra);
     			break;
     		case "action_video_gallery" : 					
     			i = new Intent(context, ViewVideoPlaylistJW.class);
				i.putExtra("playlist",data);
     			break;
     		case "action_vod_player" : 					
     			i = new Intent(context, ViewVideoPlayer.class);
     			// The VOD player gets no extras of its own, only the common ones added after the
     			// switch.
     			break;
     		case "action_external_video" : 					
     			i = new Intent(context, WebViewActivity.class);
				String path = "/templates/App_External_Video?vidid="+data;
				i.putExtra("url",path);
				i.putExtra("openExternal","true");
				i.putExtra("isExternalVideo","true");
     			break;
     		case "action_live_stream" : 					
     			i = new Intent(context, ViewVideoPlayer.class);
     			// For a live stream, data is the upload id and extra the HD URL; the SD and
     			// caption URLs are set to empty strings.
     			i.putExtra("is_livestream","true");
				i.putExtra("upload_id",data);
				i.putExtra("video_url_hd",extra);
				i.putExtra("video_url_sd","");
				i.putExtra("caption_url","");
     			break;

     		case "action_get_url" : 				
     			i = new Intent(context, WebViewActivity.class);
				i.putExtra("url",data);
				// Unlike the other web cases, openExternal comes from the caller's extra here, so
				// the caller decides it.
				i.putExtra("openExternal",extra);
     			break;
     		// The four weather actions build identical Intents; only the action extra added after
     		// the switch tells them apart.
     		case "action_weather_currents" : 				
     			i = new Intent(context, ViewWeather.class);
     			i.putExtra("zip",data);
     		    break;
     		case "action_weather_currents_only" : 				
     			i = new Intent(context, ViewWeather.class);
     			i.putExtra("zip",data);
     			break;
     		case "action_hourly_forecast" : 				
     			i = new Intent(context, ViewWeather.class);
     			i.putExtra("zip",data);
     			break;
			case "action_daily_forecast" : 				
     			i = new Intent(context, ViewWeather.class);
     			i.putExtra("zip",data);
     			break;				
     		case "action_weather_radar" : 	
     			// Radar opens a web page when the device manufacturer or the installer package
     			// matches the checked values, and ViewAnimatedRadar otherwise.
     			boolean amazon_device =  Build.MANUFACTURER.equalsIgnoreCase("amazon");    			
    			boolean downloaded_from_amazon = false;
    			
    			String installer = context.getApplicationContext().getPackageManager().getInstallerPackageName(context.getApplicationContext().getPackageName());
    			// getInstallerPackageName returns null when the installer is unknown, so the value
    			// is checked before the comparison.
    			if (installer != null) {
    				if(installer.equalsIgnoreCase("com.amazon.venezia")) {
    					// amazon
    					downloaded_from_amazon = true;
    				} 
    			} 
    			if (amazon_device || downloaded_from_amazon) {
    				sp = PreferenceManager.getDefaultSharedPreferences(context);
    		    	String domain = sp.getString("domain", "");
    		    	String zip = data;
    		    	// An empty zip falls back to the first saved location, and then to
    		    	// default_zip_code. This fallback applies only to the web branch.
    		    	if (zip.equals("")) {    		    		
    		    		//get first code from locations pref
    		    		List<String> locations_list = new ArrayList<String>();    		    		
    		    		// Locations are stored as one pipe-separated string, and the pipe is
    		    		// escaped because split takes a regex. Empty pieces are dropped: "75201|"
    		    		// gives [75201], and "" gives an empty list, which selects
    		    		// default_zip_code.
    		    		String[] temp_array_locations = (sp.getString("locations", "")).split("\\|");
    		        	for (String s : temp_array_locations) {
    		        		if(!s.equals("")) locations_list.add(s);
    		        	}
    		        	if(locations_list.size()<1) {
    						//use default location
    						zip = sp.getString("default_zip_code", "");	    						
    					} else {
    						zip = locations_list.get(0);	    						
    					}
    		     	}
    				// A " (GPS)" suffix is stripped, so "75201 (GPS)" becomes "75201" before it
    				// goes into the URL.
    				if(zip.contains(" (GPS)")) {
    					zip =  zip.replace(" (GPS)", "");
    				}
    		     	i = new Intent(context, WebViewActivity.class);
    				i.putExtra("url","http://"+domain+"/templates/fullscreenInteractiveRadar?appzip="+zip);
    				i.putExtra("openExternal","false");
    			} else {
    				// This branch passes data through unchanged, even when it is empty.
    				i = new Intent(context, ViewAnimatedRadar.class);
         			i.putExtra("zip",data);
    			}
     			break;
     		case "action_community_today" : 			
     			i = new Intent(context, ViewCommunityToday.class);
     			i.putExtra("path",data);
     			break;
     		case "action_community_calendar" : 				
     			i = new Intent(context, ViewCalendar.class);
     			i.putExtra("path",data);
     			break;
     		case "action_sports_list" : 				
     			i = new Intent(context, ViewSports.class);
     			i.putExtra("scoretype",data);
     			break;
     		case "action_ugc_form" : 				
     			i = new Intent(context, ViewUGCForm.class);
     			i.putExtra("data",data);
     			i.putExtra("type",extra);
     			break;
     		case "action_show_settings" : 				
     			i = new Intent(context, SettingsActivity.class);
     			break;     
     		case "action_edit_locations" : 				
     			i = new Intent(context, ViewEditLocations.class);
     			break;
        }
		// These common extras are added whichever case ran, after that case's own extras.
		i.putExtra("title",title);
		i.putExtra("action",action);
		i.putExtra("container",container);
		i.putExtra("adzone",adzone);
		i.putExtra("trackerString",tracker);
		return i;
	}   
}

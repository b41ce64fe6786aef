/*
 * Builds a Publisher ad banner inside a given RelativeLayout. The size is chosen from orientation,
 * screen size in dp, the calling activity and the cube flag. The ad sits in a centered
 * LinearLayout with a tiled background. If loading fails, the layout's contents are replaced by a
 * fallback image loaded with Glide, which opens a fixed web page through ActionHandler. A later
 * successful load removes that fallback, which is found by its tag. The ad view is returned to the
 * caller.
 */
package com.dallalor.android.source;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class AdViewHelper {
	public PublisherAdView setupAdView(final RelativeLayout adview, final String adUnitId, final Context context, Activity activity, final boolean cubeAd){

		// Determine the screen width (less decorations) to use for the ad width.
		Display display = activity.getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);
		float density  = context.getResources().getDisplayMetrics().density;
		// Pixels are divided by density to get dp: 1080 px at density 3.0 is 360 dp.
		float dpHeight = outMetrics.heightPixels / density;
		float dpWidth  = outMetrics.widthPixels / density;

		// height is the slot height in dp and is converted to pixels further down.
		int height = 50;

		@SuppressWarnings("deprecation")
		AdSize adsize = new AdSize(320, 50);
		
		//case of Portrait mode and Landscape mode
		if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			// In landscape, activities other than ViewWeather get 1024x90 on large screens and
			// 480x32 otherwise. ViewWeather gets 768x90 only on large screens and otherwise keeps
			// 320x50.
			if(!activity.getClass().getSimpleName().equals("ViewWeather")) {		
				if(dpWidth>=1024.0f && dpHeight>600){				
					//display on screen 1024X90
					adsize = new AdSize(1024, 90);
					height=90;
				}else{
					//display on screen 480X32
					adsize = new AdSize(480, 32);// small
					height=32;
				}
			} else {

				if(dpWidth>=728.0f && dpHeight>600){				
					//display on screen 768X90
					adsize = new AdSize(768, 90);// medium
					height=90;
				}
			}
		}else{
			// In portrait, an 800x1280 dp tablet gets 768x90, while a 360x640 dp phone fails the
			// width test and keeps 320x50.
			if(dpHeight>600 && dpWidth>=728.0f){
				//display on screen 768X90
				adsize = new AdSize(768, 90);
				height=90;
			}
		}
		// The cube flag overrides every size chosen above, with a 300 dp slot for a 300x250 ad.
		if(cubeAd){
			adsize = new AdSize(300, 250);
			height=300;
		}
		
		// add ad to adview
		density  = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 50 dp at density 2.625 is
		// 131.25 + 0.5, giving 131 px.
		height = (int)(height * density + 0.5f);
		
		RelativeLayout.LayoutParams lp =new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, height);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		final LinearLayout linear = new LinearLayout(context);
		linear.setLayoutParams(lp);
		linear.setOrientation(LinearLayout.VERTICAL);
		linear.setGravity(Gravity.CENTER);
		linear.setBackgroundResource(R.drawable.ad_bg_repeat);

		adview.addView(linear);
		
		final PublisherAdView mPublisherAdView = new PublisherAdView(context);
		mPublisherAdView.setAdUnitId(adUnitId);
		mPublisherAdView.setAdSizes(adsize);
		// Add the PublisherAdView to the view hierarchy.
		linear.addView(mPublisherAdView);
		
		// The listener is attached before loadAd runs, so it receives the outcome of that request.
		mPublisherAdView.setAdListener(new AdListener() {
		      @Override
		      public void onAdLoaded() {
		    	// Code to be executed when an ad finishes loading.
		    	if(adview.findViewWithTag("backup_ad_image")!=null){ 
		    		adview.removeView(adview.findViewWithTag("backup_ad_image"));
		    	}
		      }
		      
		      @Override
		      public void onAdFailedToLoad(int errorCode) {
		    	// Code to be executed when an ad request fails.
		    	RelativeLayout.LayoutParams irlp =new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		    	LinearLayout backup_linear = new LinearLayout(context);
				backup_linear.setLayoutParams(irlp);
				backup_linear.setTag("backup_ad_image");
				backup_linear.setOrientation(LinearLayout.HORIZONTAL);
				
				ResizableImageView imageview = new ResizableImageView(context);
				 imageview.setLayoutParams(irlp);
				String imgURL = "http://media.broadcaster.example/designimages/android_app_default_ad_320x50.jpg";
				
				// The fallback image defaults to 320x50 and becomes 480x32 in landscape. The cube
				// image is checked last, so it wins over both.
				if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){				
					imgURL = "http://media.broadcaster.example/designimages/android_app_default_ad_480x32.jpg";
				}
				if(cubeAd){
					imgURL = "http://media.broadcaster.example/designimages/android_app_default_ad_300x250.jpg";
				}
				
				Glide.with(context).load(imgURL).into(imageview);
				
				imageview.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						ActionHandler a = new ActionHandler(context);

		        		// The fallback opens through action_get_url with openExternal "true", the
		        		// ad unit id as adzone and tracker "Default Ad".
		        		Intent i = a.getSingleIntent("action_get_url","Partner Site" , "http://www.partnersite.example", "true", "", adUnitId,"Default Ad");
		        		context.startActivity(i);	
					}
				    });
				
				// Clearing adview also removes the ad container, so the fallback replaces it
				// rather than sitting beside it.
				adview.removeAllViews();
				backup_linear.addView(imageview);
				adview.addView(backup_linear);
		      }
		    });
		
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();

		mPublisherAdView.loadAd(adRequest);
		
		return mPublisherAdView;
	}	
}

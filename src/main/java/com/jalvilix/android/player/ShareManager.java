/*
 * Shares the current video through an Android send chooser, a Facebook feed dialog, or a Twitter
 * intent page shown in a popup WebView. The Facebook and Twitter paths map setting keys from
 * Global.playerSetting onto the service's field names and send only the keys that have values.
 * Both record whether the VideoView was playing, pause it, and resume it when the share ends only
 * if it had been playing. That flag, the Twitter popup and the Twitter VideoView are static, so
 * only one share's state is held at a time.
 */
package com.jalvilix.android.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.jalvilix.android.player.util.JalvilixDebuger;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class ShareManager {
	private static final String TAG="ShareManager";
	
	private static PopupWindow mTwitterPopupWin;
	/**
	 * Kept so closeTwitterDialog, which takes no arguments, can resume playback. shareByFacebook
	 * never sets it and resumes through its own parameter instead.
	 */
	private static VideoView videoView;	
	private static enum VideoStatus{
		PLAYING,STOP;
	}
	/**
	 * Written by both share methods just before pausing and read by every resume path, so a later
	 * share overwrites an earlier one's value.
	 */
	private static VideoStatus videoStatusBeforeShare;/// save video status before share begin
	/**
	 * Builds an ACTION_SEND plain-text intent whose subject and body come from the email_subject
	 * and email_content properties, then opens a chooser so the user picks the app. A missing
	 * property puts a null extra.
	 */
	protected static void shareByAndroidIntent(Activity activity,Properties properties){
		JalvilixDebuger.d(TAG,"ShareByEmail");
		Intent intent=new Intent(android.content.Intent.ACTION_SEND);		 
		intent.setType("text/plain");	
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		intent.putExtra(Intent.EXTRA_SUBJECT, properties.getProperty("email_subject"));
		intent.putExtra(Intent.EXTRA_TEXT, properties.getProperty("email_content"));
		activity.startActivity(Intent.createChooser(intent,"How do you want to share?"));
	}	
	/**
	 * Builds the feed parameters, pauses playback and opens the feed dialog. Each of the four
	 * dialog callbacks restarts the video only if it was playing beforehand.
	 */
	protected static void shareByFacebook(final Activity activity ,final VideoView videoView){
		JalvilixDebuger.d(TAG,"ShareByFacebook");
		//the key is the  xml keys value
		final HashMap<String, String> availableFacebookVales=new HashMap<String, String>();
		availableFacebookVales.put("facebook_message","message");//message of this item
		availableFacebookVales.put("facebook_picture","picture");
		availableFacebookVales.put("facebook_link","link");
		availableFacebookVales.put("facebook_name","name");
		availableFacebookVales.put("facebook_caption","caption");
		availableFacebookVales.put("facebook_description","description");
		availableFacebookVales.put("facebook_source","source");
	    availableFacebookVales.put("facebook_icon","icon");
	    
	    availableFacebookVales.put("facebook_type","type");
	    availableFacebookVales.put("facebook_story","story");
	    JalvilixDebuger.d(TAG," start prepare parameters");
		Bundle parameters = new Bundle();
		Properties fbProperties=Global.playerSetting.getFacebookProperties();	
		String fkey=null,pkey=null,v=null;
		// HashMap order is unspecified, but each pair is copied on its own, so order has no
		// effect. Keys with no value are left out of the Bundle.
		for (Iterator<String> iterator = availableFacebookVales.keySet().iterator(); iterator
				.hasNext();) {
			pkey = iterator.next();
			fkey=availableFacebookVales.get(pkey);
			v=fbProperties.getProperty(pkey);
			if (v!=null) {
				JalvilixDebuger.d(TAG, pkey+" to "+fkey+" v:"+v);
				parameters.putString(fkey, v);
			}
			
		}
		JalvilixDebuger.d(TAG," end prepare parameters");
        JalvilixDebuger.d(TAG, "start post! appid:"+ Global.playerSetting.getFacebookAppId());
        // Recorded before pause(), because afterwards isPlaying() would report false, the status
        // would be STOP, and playback would never resume.
        if(videoView.isPlaying()){
        	ShareManager.videoStatusBeforeShare=VideoStatus.PLAYING;
        }else{
        	ShareManager.videoStatusBeforeShare=VideoStatus.STOP;
        }
        //select stop video the select share; if user cancel ;need resume play again
        videoView.pause();//select stop video the select share
        JalvilixDebuger.d(TAG, "pause video");
        Facebook mFacebook=new Facebook(Global.playerSetting.getFacebookAppId());
        
        // All four callbacks repeat the same resume check, so however the dialog ends, the earlier
        // playing state is restored.
        mFacebook.dialog(activity, "feed", parameters,new Facebook.DialogListener() {
			
			public void onFacebookError(FacebookError error) {
				if(videoStatusBeforeShare==VideoStatus.PLAYING){
					videoView.start();;
				}
			}
			
			public void onError(DialogError error) {
				JalvilixDebuger.d(TAG, "Facebook post onError");
				if(videoStatusBeforeShare==VideoStatus.PLAYING){
					videoView.start();;
				}				
			}
			
			public void onComplete(Bundle values) {
				final String postId = values.getString("post_id");
				 if (postId != null) {
		                JalvilixDebuger.d(TAG, "Dialog Success! post_id=" + postId);
		             
		            } else {
		                JalvilixDebuger.d(TAG, "No wall post made");
		              
		                
		            }
				 
				if(videoStatusBeforeShare==VideoStatus.PLAYING){
					videoView.start();;
				}
				
			}
			
			public void onCancel() {
				JalvilixDebuger.d(TAG, "Facebook post onCancel");
				if(videoStatusBeforeShare==VideoStatus.PLAYING){
					videoView.start();
				}
				
			}
		});
		JalvilixDebuger.d(TAG, "Finished post!");
		
	}
	 private static class MyWebViewClient extends WebViewClient {// closes the twitter dialog once the tweet is complete
		@Override
		public boolean shouldOverrideUrlLoading( WebView view,  String url) {
			Uri u=Uri.parse(url);
			u.getHost().equals("twitter.com");
			JalvilixDebuger.d("url", url);
			// indexOf returns -1 when the text is absent. For example, a URL ending in
			// /intent/tweet/complete?id=1 matches far past index 1 and closes the popup.
			if(url.indexOf("complete?")>1){ // need close twitter webview
				JalvilixDebuger.d("tt", "close dialog");
			    closeTwitterDialog();
			}
			
			JalvilixDebuger.d("aa", "host:"+u.getHost());
			// Returning false lets the WebView load every URL itself, including the one that
			// triggered closing.
			return false;
			
		}
	}
	/**
	 * Builds a tweet intent URL from the settings, pauses playback and shows the page in a popup
	 * the size of the root view, with a close button. Every way out of the popup goes through
	 * closeTwitterDialog.
	 */
	protected static void shareByTwitter(final Activity activity,final VideoView videoView){
		JalvilixDebuger.d(TAG,"ShareByTwitter");

		 ShareManager.videoView=videoView;
		//the key is the  xml keys value
		final HashMap<String, String> availableTwitterVales=new HashMap<String, String>();
		availableTwitterVales.put("twitter_related","related");
		availableTwitterVales.put("twitter_hash_tags","hashtags");
	    
	    availableTwitterVales.put("twitter_message","text");
		availableTwitterVales.put("twitter_via","via");
		availableTwitterVales.put("twitter_url","url");				        
    
		StringBuffer sb=new StringBuffer("http://twitter.com/intent/tweet?text=");
				
	    try {
	    	
	    	// URLEncoder form-encodes the text, so a message Hi there! becomes Hi+there%21 after
	    	// text=.
	    	sb.append(java.net.URLEncoder.encode(Global.playerSetting.getTwitterMessage(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
          
	    
		// the message is already appended as the text parameter
		availableTwitterVales.remove("twitter_message");
		String fkey=null;
		String pkey=null,v=null;
		Properties properties=Global.playerSetting.getTwitterProperties();
		// Of related, hashtags, via and url, only those set in the Twitter properties are
		// appended, in HashMap order. For example, twitter_via set to abc adds &via=abc.
		for (Iterator<String> iterator = availableTwitterVales.keySet().iterator(); iterator
				.hasNext();) {
			
			pkey = iterator.next();
			fkey=availableTwitterVales.get(pkey);
			v=properties.getProperty(pkey);
			if (v!=null) {
				JalvilixDebuger.d(TAG, pkey+" to "+fkey+" v:"+v);
				sb.append("&");
				sb.append(fkey);
				sb.append("=");
				try {
					sb.append(java.net.URLEncoder.encode(v, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
		}
		 
        
        if(videoView.isPlaying()){
        	ShareManager.videoStatusBeforeShare=VideoStatus.PLAYING;
        }else{
        	ShareManager.videoStatusBeforeShare=VideoStatus.STOP;
        }
        //select stop video the select share; if user cancel ;need resume play again
        videoView.pause();//select stop video the select share
        
        //create layout for twitter
        RelativeLayout twcontent=new RelativeLayout(activity);
        // ARGB colour whose top byte 0x88 is the alpha, so the backdrop is partly transparent.
        twcontent.setBackgroundColor(0x88BBBBBB);
        RelativeLayout.LayoutParams relativeLayoutParams= new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
        
        ImageButton cb=new ImageButton(activity);        
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,  RelativeLayout.TRUE);
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        cb.setImageResource(R.drawable.close);        
        
        cb.setBackgroundColor(0);
        twcontent.addView(cb,relativeLayoutParams);
        RelativeLayout.LayoutParams lp= new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		WebView webview=new WebView(activity);
		// Pixel margins keep a strip of backdrop around the WebView, with a wider strip at the
		// bottom.
		lp.setMargins(30, 30, 30, 70);
		twcontent.addView(webview,lp);
		
        WebSettings webSettings=webview.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(false);
        webview.clearFormData();
        webview.setWebViewClient(new MyWebViewClient());
        // The WebView was added after the button and would draw over it. bringToFront moves the
        // button to the end of the drawing order, so it stays visible and clickable.
        cb.bringToFront();
        View contentView=videoView.getRootView();
        // The popup is sized from the root view's current width and height, which are 0 if that
        // view has not been laid out yet. Passing true makes the popup focusable, so the page can
        // take text input.
        ShareManager.mTwitterPopupWin=new PopupWindow(twcontent,contentView.getWidth(),contentView.getHeight(),true);
        cb.setOnClickListener(new View.OnClickListener() {
			
			
			public void onClick(View view) {
				ShareManager.closeTwitterDialog();
				
			}
		});
        
        mTwitterPopupWin.showAtLocation(contentView, Gravity.CENTER, 0,0);
        
        webview.loadUrl(sb.toString());        
        JalvilixDebuger.d("TT", "W:"+contentView.getWidth()+" h:"+contentView.getHeight());
             
		
	}
	
	
	 /**
	  * Dismisses the popup if one exists, then restarts the stored VideoView only if it was
	  * playing when the share began. No field is cleared, so a second call restarts playback
	  * again.
	  */
	 protected static void closeTwitterDialog(){
		    if(mTwitterPopupWin!=null){
		    	mTwitterPopupWin.dismiss();
		    }
		    if(videoView!=null){
		    	if(videoStatusBeforeShare==VideoStatus.PLAYING){
		    		videoView.start();
		    	}
		    }
	}
}

/*
 * Supplies the rows of a stacked home-screen widget from news articles kept in the app's data
 * source. onCreate starts DownloadNewsTask, which fetches a JSON headline list for the path saved
 * under "widget_path". The task replaces the stored articles and their slideshow, video, document,
 * related-story, link and feature-image rows, then records update times in shared preferences.
 * When the task finishes, onPostExecute reloads mBuzzes and tells the AppWidgetManager that the
 * list changed, so the host calls onDataSetChanged, then getCount and getViewAt for each row.
 * mBuzzes is volatile and is reassigned by the task and by onDataSetChanged.
 */
package com.dallalor.android.source;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StackRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
 
	/**
	 * Articles shown in the widget, one per row, and the row index is also the item id. It starts
	 * empty, so getCount returns 0 until the download task or onDataSetChanged assigns a list.
	 */
	private volatile List<NewsArticle> mBuzzes = new ArrayList<NewsArticle>();
    private Context mContext;
    private int mAppWidgetId;
    /**
     * Assigned in loadData and read by DownloadNewsTask for the "domain" setting, so loadData must
     * set it before the task starts, which it does.
     */
    SharedPreferences sharedPrefs;
    
    public StackRemoteViewsFactory(Context context, Intent intent) {
        mContext = context;
        // Without the id extra this stays INVALID_APPWIDGET_ID. The data-changed notification
        // is then addressed to that id.
        mAppWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
        		AppWidgetManager.INVALID_APPWIDGET_ID);
    }
 
    /**
     * The download runs in the background, so the first getCount calls may still see the empty
     * list.
     */
    @Override
    public void onCreate() {
    	loadData();
    }
 
    @Override
    public void onDestroy() {
    	// Empties the current list; a later onDataSetChanged or finished task assigns a new one.
    	mBuzzes.clear();
    }
 
    @Override
    public int getCount() {
        return mBuzzes.size();
    }
 
	/**
	 * Builds one row with a picture, title, author-date line, breaking banner and a fill-in click
	 * intent. Fields whose value is empty are left unset, so the layout's defaults show. A
	 * position past the end of the list returns the bare inflated layout.
	 */
	@Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(mContext.getPackageName(),R.layout.stack_widget_item);
        
        if(position <= getCount()){
	        // Reads the volatile field once, so the size check and get below use the same list
	        // even if it is reassigned meanwhile.
	        List<NewsArticle> buzzes = mBuzzes;
	        // This is the real bounds check: a position equal to the size passes the check above
	        // but fails here.
	        if(buzzes.size() > position){
		        NewsArticle buzz = buzzes.get(position);
	        	
		        // Glide loads the bitmap synchronously on this thread and it is set on this row's
		        // RemoteViews before it is returned. An empty thumbnail leaves the layout's own picture.
		        if(!buzz.getThumbnail().equals("")) {	
					try {
						Bitmap bitmap = Glide.with(mContext).load(buzz.getThumbnail()).asBitmap().into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get();
						rv.setImageViewBitmap(R.id.stackWidgetItemPicture, bitmap);
					} catch (Exception e) {
						// A failed image load leaves the picture unset but still fills in the rest
						// of the row.
						e.printStackTrace();
					}
				}
		        
				if(!buzz.getTitle().isEmpty())
				rv.setTextViewText(R.id.stackWidgetItemTitle, buzz.getTitle());
				
				// The line is set only when both parts are non-empty, e.g. author "Staff" and date
				// "Monday" give "Staff - Monday".
				if((!buzz.getDate().equals("")) && (!buzz.getAuthor().equals("")))
					rv.setTextViewText(R.id.stackWidgetItemDate, buzz.getAuthor() + " - " + buzz.getDate());
				
				// The banner is only made visible here and never hidden, so the layout's own
				// visibility applies otherwise.
				if (buzz.checkBreakingStatus()) {
					rv.setViewVisibility(R.id.breakingbanner, View.VISIBLE);
				}
				
				// These extras reach SplashScreen through the fill-in intent, which the framework
				// merges into the pending intent template of the collection view when the row is
				// tapped.
				final Bundle extras = new Bundle();
				String storyID = buzz.getStoryID();
				extras.putString("sid", storyID);
				extras.putString("path", buzz.getPath());
				extras.putInt("pos", position);
				
				Intent mainIntent = new Intent(mContext, SplashScreen.class);
				mainIntent.putExtras(extras);
				
				rv.setOnClickFillInIntent(R.id.stackWidgetItem, mainIntent);
			}
		}

        return rv;
    }
 
    /**
     * Returning null lets the widget host use its default loading view.
     */
    @Override
    public RemoteViews getLoadingView() {
        return null;
    }
 
    @Override
    public int getViewTypeCount() {
        return 1;
    }
 
    @Override
    public long getItemId(int position) {
        // Ids are row positions, and hasStableIds reports them as stable.
        return position;
    }
 
    @Override
    public boolean hasStableIds() {
        return true;
    }
 
    /**
     * Runs when the widget manager reports changed data; it only rereads stored articles and
     * downloads nothing.
     */
    @Override
    public void onDataSetChanged() {
    	mBuzzes = MainAppDelegate.getDataSource().getAllNews();
    }
    
    /**
     * Reads the headline path chosen for the widget, defaulting to "/home/headlines", and starts
     * the download for it on a background thread.
     */
    public void loadData() {	
    	sharedPrefs = PreferenceManager
    			.getDefaultSharedPreferences(mContext);
    	String headlinesPath = sharedPrefs.getString("widget_path", "/home/headlines");
    	DownloadNewsTask mNewsTask = new DownloadNewsTask();
    	mNewsTask.execute(new String[] { headlinesPath });
    }
       
    /**
     * Downloads and stores one headline list. doInBackground returns true only when a reply with a
     * news.article array was stored in full; onPostExecute refreshes the widget either way.
     */
    public class DownloadNewsTask extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) { 
			// Only the first parameter is used.
			String path = params[0];
			
			JSONParser jParser = new JSONParser();
			
			// An unset domain gives an empty host in the request URL built below.
			String domain = sharedPrefs.getString("domain","");
			
			// Without a data source nothing is fetched and the task returns false.
			if(MainAppDelegate.getDataSource() != null) {

				JSONObject jObject = null;
				
		        try {
		        	  String dlPath = "";
		        	  // The path is form-encoded for the query, e.g. "/home/headlines" becomes
		        	  // "%2Fhome%2Fheadlines", and this encoded value is also what each article
		        	  // stores as its path.
		        	  try {
							dlPath = URLEncoder.encode(
									path, "utf-8");
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
		        	  // A null result skips all storing and the task returns false.
		        	  jObject =  jParser.parseJSON("http://"+domain+"/templates/json_headlines_list?placement="+dlPath);
		        
		        	  if (jObject != null) {
		        		  // The array is read before old data is deleted, so a reply without it
		        		  // keeps the stored articles. A JSONException part way through the
		        		  // articles leaves only those stored before it.
		        		  JSONObject newsObj = jObject.getJSONObject("news");
			          JSONArray newsArray = newsObj.getJSONArray("article");
		        		  // All article-linked tables are cleared together, so no child row is
		        		  // left for a story that is no longer stored.
		        		  MainAppDelegate.getDataSource().deleteAllNewsArticles();
		        		  MainAppDelegate.getDataSource().deleteSlideShows();
		        		  MainAppDelegate.getDataSource().deleteVideos();
		        		  MainAppDelegate.getDataSource().deleteDocuments();
		        		  MainAppDelegate.getDataSource().deleteRelatedStories();
		        		  MainAppDelegate.getDataSource().deleteLinks();
		        		  MainAppDelegate.getDataSource().deleteFeatureImages();
		        	  
			          // Holds the first article's isBreaking flag and thumbnail joined by "|",
			          // e.g. "true|" followed by the thumbnail; it stays empty when the array is
			          // empty.
			          String thumbString = "";
			          
			          for (int i = 0; i < newsArray.length(); i++) {
			            JSONObject articleObject = newsArray.getJSONObject(i);			       
			            // getString yields every value as text, so flags such as hasSlideShow are
			            // stored as strings and compared with "true" below.
			            MainAppDelegate.getDataSource().createNewsArticle(
			            		articleObject.getString("storyid"),
			                	articleObject.getString("title"),
			                	articleObject.getString("article"),
			                	articleObject.getString("link"),
			                	articleObject.getString("summary"),
			                	articleObject.getString("date"),
			                	articleObject.getString("placement"), 
			                	articleObject.getString("author"),
			                	articleObject.getString("thumbnail"),
			                	articleObject.getString("image"),
			                	articleObject.getString("gaddress"),
			                	dlPath,
			                	articleObject.getString("hasSlideShow"),
			                	articleObject.getString("hasVideos"),
			                	articleObject.getString("isBreaking"),
			                	articleObject.getString("imageshortcaption"),
			                	articleObject.getString("hasDocs"),
			                	articleObject.getString("hasRelated"),
			                	articleObject.getString("hasLinks"),
			                	articleObject.getString("showComments"),
			                	articleObject.getString("hasFeatureImages"),
			                	articleObject.getString("sideBar"),
			                	articleObject.getString("embeddedHTML"),
			                	articleObject.getString("isNativeAd"));
			            
			            if(i == 0){
			            	thumbString = articleObject.getString("isBreaking") + "|" + articleObject.getString("thumbnail");
			            }
			            
			            // Each child array is read only when its flag is the string "true", and
			            // every child row is keyed by the article's storyid.
			            if(articleObject.getString("hasSlideShow").equals("true")) {
			            	JSONArray slideArray = articleObject.getJSONArray("slideshow");
			            	for(int j = 0; j < slideArray.length(); j++) {
			            		JSONObject slideObject = slideArray.getJSONObject(j);
			            		MainAppDelegate.getDataSource().addSlideImage(articleObject.getString("storyid"), slideObject.getString("url"), slideObject.getString("caption"));
			            	}
			            }
			            
			            if(articleObject.getString("hasVideos").equals("true")) {
			            	JSONArray vidArray = articleObject.getJSONArray("video");
			            	for(int j = 0; j < vidArray.length(); j++) {
			            		JSONObject vidObject = vidArray.getJSONObject(j);
			            		MainAppDelegate.getDataSource().addVideo(articleObject.getString("storyid"), vidObject.getString("id"), vidObject.getString("title"), vidObject.getString("duration"), vidObject.getString("hd_url"), vidObject.getString("sd_url"), vidObject.getString("caption_url"), vidObject.getString("category"));
			            	}
			            }
			            
			            if(articleObject.getString("hasDocs").equals("true")) {
			            	JSONArray docArray = articleObject.getJSONArray("documents");
			            	for(int j = 0; j < docArray.length(); j++) {
			            		JSONObject docObject = docArray.getJSONObject(j);
			            		MainAppDelegate.getDataSource().addDocument(articleObject.getString("storyid"), docObject.getString("title"), docObject.getString("url"));
			            	}
			            }
			            
			            if(articleObject.getString("hasRelated").equals("true")) {
			            	JSONArray relatedArray = articleObject.getJSONArray("related");
			            	for(int j = 0; j < relatedArray.length(); j++) {
			            		JSONObject relatedObject = relatedArray.getJSONObject(j);
			            		MainAppDelegate.getDataSource().addRelatedStory(articleObject.getString("storyid"), relatedObject.getString("url"), relatedObject.getString("title"));
			            	}
			            }
			            
			            if(articleObject.getString("hasLinks").equals("true")) {
			            	JSONArray linkArray = articleObject.getJSONArray("links");
			            	for(int j = 0; j < linkArray.length(); j++) {
			            		JSONObject linkObject = linkArray.getJSONObject(j);
			            		MainAppDelegate.getDataSource().addLinks(articleObject.getString("storyid"), linkObject.getString("title"), linkObject.getString("url"));
			            	}
			            }
			            
			            if(articleObject.getString("hasFeatureImages").equals("true")) {
			            	JSONArray featureArray = articleObject.getJSONArray("featureImages");
			            	for(int j = 0; j < featureArray.length(); j++) {
			            		JSONObject featureObject = featureArray.getJSONObject(j);
			            		MainAppDelegate.getDataSource().addFeatureImage(articleObject.getString("storyid"), featureObject.getString("src"), featureObject.getString("title"), featureObject.getString("caption"), featureObject.getString("shortCaption"), featureObject.getString("credit"));
			            	}
			            }
			            
			            }
			          
			          // Records which path was downloaded and when, under keys read by other parts
			          // of the app.
			          SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);
			          SharedPreferences.Editor editor = sharedPrefs.edit();
			          editor.putString("news_updated_path", path);
			          editor.putLong("news_updated_timestamp", System.currentTimeMillis());
			          // The slideshow and video rows of the cached recipes were cleared above.
			          editor.putLong("recipes_updated_timestamp", 0);
			          
			          // The home image string is stored only when this download is for the home
			          // news path and at least one article arrived.
			          if(sharedPrefs.getString("home_news_path", "/home/headlines").equals(path) && (!thumbString.equals(""))) {
							editor.putString("home_news_image", thumbString);
						}
					
					  // apply writes the preferences asynchronously, so the task returns without
					  // waiting for disk.
					  editor.apply();
					  return true;
		          } // End jObject != null check
		        } catch(JSONException e) {
		        	// A JSON error leaves the preferences untouched and the task returns false.
		        	e.printStackTrace();
		        } // End JSON exception
	        } // End database null check
	        
	        return false;
		}

		@Override
		protected void onPostExecute(Boolean success) {
			
			// Runs on the main thread; success is not checked, so after a failed download the
			// widget still rereads whatever is stored.
			mBuzzes = MainAppDelegate.getDataSource().getAllNews();
			
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
			// Tells the host that the stackWidgetView collection changed, so it calls
			// onDataSetChanged and rebuilds the rows.
			appWidgetManager.notifyAppWidgetViewDataChanged(mAppWidgetId, R.id.stackWidgetView);

		}

	}
    
}

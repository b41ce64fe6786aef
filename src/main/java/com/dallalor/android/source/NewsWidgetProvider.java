/*
 * Drives a home-screen headline widget that shows one stored news story at a time. Up and down
 * arrows step through the list, and a tap area opens the app at that story. Widget state lives in
 * default shared preferences rather than in the provider: the layout, the current position, the
 * pending direction and the time of the last download, all shared by every instance. onReceive
 * turns arrow taps into a stored direction and re-runs onUpdate, which shows a message, starts
 * DownloadNewsTask, or renders the story. When the download ends, onPostExecute records the
 * outcome in isReady and calls onUpdate again to draw the result.
 */
package com.dallalor.android.source;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.AppWidgetTarget;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsWidgetProvider extends AppWidgetProvider {

    public Context mContext;

    /**
     * Set as the actions of the arrow PendingIntents in onUpdate and matched in onReceive. Both
     * places must use the same string, or a tap falls through to the branch that clears the
     * direction.
     */
    public static String ACTION_WIDGET_UP = "ActionNewsUp";
    public static String ACTION_WIDGET_DOWN = "ActionNewsDown";

    /**
     * Set from the download result in onPostExecute. While it is false, onUpdate shows only the
     * open-the-app message and starts no download.
     */
    public boolean isReady = true;

    public void onDeleted(Context context, int[] appWidgetIds) {

        super.onDeleted(context, appWidgetIds);
    }

    /**
     * Resets the stored layout to news_widget when the widget is disabled, so a widget added later
     * starts from the default layout rather than the last resized one.
     */
    public void onDisabled(Context context) {
        int layoutID = R.layout.news_widget;

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("widget_size", layoutID);
        editor.apply();

        super.onDisabled(context);
    }

    /**
     * Same reset on enable: any layout saved by an earlier resize is replaced by news_widget.
     */
    public void onEnabled(Context context) {
        int layoutID = R.layout.news_widget;

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("widget_size", layoutID);
        editor.apply();

        super.onEnabled(context);
    }

    public void onReceive(Context context, Intent intent) {
        // The base class dispatches the standard widget broadcasts (update, enabled, deleted,
        // options changed) to the matching callbacks before the action checks below run.
        super.onReceive(context, intent);

        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);

        // An arrow tap stores the direction and then redraws every instance; onUpdate reads
        // widget_direction, moves the position once and clears it. apply() updates the in-memory
        // preferences at once, so the onUpdate call that follows already sees the new value.
        if (intent.getAction().equals(ACTION_WIDGET_UP)) {

            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("widget_direction", "up");
            editor.apply();

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Looks up all placed instances of this provider, because the arrow intents carry no
            // widget id.
            ComponentName appWidget = new ComponentName(context.getPackageName(), NewsWidgetProvider.class.getName());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(appWidget);

            onUpdate(context, appWidgetManager, appWidgetIds);

        } else if (intent.getAction().equals(ACTION_WIDGET_DOWN)) {

            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("widget_direction", "down");
            editor.apply();

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            ComponentName appWidget = new ComponentName(context.getPackageName(), NewsWidgetProvider.class.getName());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(appWidget);

            onUpdate(context, appWidgetManager, appWidgetIds);

        } else {

            // Any other action clears the direction, so a later redraw does not step again. This
            // includes the framework's update broadcast, after super.onReceive has already handled
            // it.
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("widget_direction", "");
            editor.apply();

        }

    }

    /**
     * Picks the layout from the new minimum height in dp. Below 100 gives the small layout, above
     * 240 the large one, and 100 to 240 keeps news_widget; for example, 180 selects news_widget.
     */
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {

        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        int layoutID = R.layout.news_widget;

        if (minHeight < 100) {
            layoutID = R.layout.news_widget_small;
        } else if (minHeight > 240) {
            layoutID = R.layout.news_widget_large;
        }

        // The choice is stored once rather than per widget id, so resizing one instance changes
        // the layout of every instance when onUpdate redraws them all below.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt("widget_size", layoutID);
        editor.apply();

        ComponentName appWidget = new ComponentName(context.getPackageName(), NewsWidgetProvider.class.getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(appWidget);
        onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Builds a fresh RemoteViews for each instance from the stored layout and picks one of three
     * states. These are the open-the-app message while isReady is false, a Loading view plus a
     * background download when data is stale, or the current story with working arrows. Each pass
     * ends with updateAppWidget, so the chosen state replaces whatever was drawn before.
     */
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        for (int appWidgetId : appWidgetIds) {

            mContext = context;

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPrefs.edit();

            int position = sharedPrefs.getInt("widget_position", 0);
            String direction = sharedPrefs.getString("widget_direction", "");

            // 0 means no layout was ever stored. The default put in the editor here is only saved
            // by the apply in the story branch.
            int layoutID = sharedPrefs.getInt("widget_size", 0);

            if (layoutID == 0) {
                layoutID = R.layout.news_widget;
                editor.putInt("widget_size", layoutID);
            }

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutID);

            // Time of the last successful download, written by DownloadNewsTask. 0 means never, or
            // that the previous render found no stories.
            long widgetDate = sharedPrefs.getLong("widget_update_date", 0);

            boolean needsRefreshed = false;

            if (widgetDate == 0) {
                needsRefreshed = true;
            } else if ((Math.abs(widgetDate - System.currentTimeMillis())) > (1000 * 60 * 10)) {
                needsRefreshed = true;
            }

            if (!isReady) { //isReady is false after the last headline download failed

                remoteViews.setTextViewText(R.id.widget_title, "Please open the app first then reload the widget.");
                remoteViews.setTextViewText(R.id.widget_date, "");
                remoteViews.setImageViewResource(R.id.widget_thumbnail_image, R.drawable.default_thumb);
                remoteViews.setViewVisibility(R.id.widget_arrow_up, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_arrow_down, View.GONE);

            } else if (needsRefreshed) {

                remoteViews.setTextViewText(R.id.widget_title, "");
                remoteViews.setTextViewText(R.id.widget_date, "Loading...");
                remoteViews.setImageViewResource(R.id.widget_thumbnail_image, R.drawable.default_thumb);

                remoteViews.setViewVisibility(R.id.widget_arrow_up, View.GONE);
                remoteViews.setViewVisibility(R.id.widget_arrow_down, View.GONE);

                // The placement path defaults to /home/headlines unless widget_path is set. One
                // task is started for each instance in this loop, and its onPostExecute redraws
                // again with the outcome.
                String headlinesPath = sharedPrefs.getString("widget_path", "/home/headlines");
                DownloadNewsTask mNewsTask = new DownloadNewsTask();
                mNewsTask.execute(headlinesPath);

            } else {

                remoteViews.setViewVisibility(R.id.widget_arrow_up, View.VISIBLE);
                remoteViews.setViewVisibility(R.id.widget_arrow_down, View.VISIBLE);

                // Next - Down
                Intent active = new Intent(mContext, NewsWidgetProvider.class);
                active.setAction(ACTION_WIDGET_DOWN);
                PendingIntent actionPendingIntent = PendingIntent.getBroadcast(mContext, 0, active, 0);
                remoteViews.setOnClickPendingIntent(R.id.widget_arrow_down, actionPendingIntent);

                // Prev - Up
                active = new Intent(mContext, NewsWidgetProvider.class);
                active.setAction(ACTION_WIDGET_UP);
                actionPendingIntent = PendingIntent.getBroadcast(mContext, 0, active, 0);
                remoteViews.setOnClickPendingIntent(R.id.widget_arrow_up, actionPendingIntent);

                // Reads the articles stored by DownloadNewsTask; their order is the order the
                // arrows step through.
                List<NewsArticle> stories = MainAppDelegate.getDataSource().getAllNews();

                if (stories.size() > 0) {

                    // Navigation wraps around. With 5 stories, up from 0 goes to 4 and down from 4
                    // goes to 0; an empty direction leaves the stored position unchanged.
                    if (direction.equals("up")) {
                        if (position > 0) {
                            position = position - 1;
                        } else {
                            position = stories.size() - 1;
                        }
                    } else if (direction.equals("down")) {
                        if (position < (stories.size() - 1)) {
                            position = position + 1;
                        } else {
                            position = 0;
                        }
                    }

                    // Guards against a stored position beyond a list that has since shrunk:
                    // position 7 with 3 stories and no direction shows story 0.
                    if (stories.size() <= position) {
                        position = 0;
                    }

                    editor.putInt("widget_position", position);

                    NewsArticle story = stories.get(position);

                    // An empty thumbnail URL shows the bundled default image. Otherwise Glide
                    // loads the bitmap asynchronously and pushes it into this one instance's image
                    // view when ready.
                    if (!story.getThumbnail().equals("")) {
                        AppWidgetTarget awt = new AppWidgetTarget(context, remoteViews, R.id.widget_thumbnail_image, new int[]{appWidgetId});
                        Glide.with(context).load(story.getThumbnail()).asBitmap().into(awt);
                    } else {
                        remoteViews.setImageViewResource(R.id.widget_thumbnail_image, R.drawable.default_thumb);
                    }

                    // The byline falls back to the app name when the article has no author,
                    // followed by " - " and the story date.
                    String reporter = context.getString(R.string.app_name);

                    if (!story.getAuthor().equals("")) {
                        reporter = story.getAuthor();
                    }

                    // Titles are passed through Html.fromHtml, so markup and entities in them are
                    // rendered rather than shown as raw text.
                    remoteViews.setTextViewText(R.id.widget_title, Html.fromHtml(story.getTitle()));
                    remoteViews.setTextViewText(R.id.widget_date, reporter + " - " + story.getDate());

                    // Preloads the next story's thumbnail into Glide's disk cache so a down tap
                    // can show it sooner. This only happens while at least two stories follow;
                    // with 5 stories, only positions 0 to 2 preload.
                    if (position < (stories.size() - 2)) {
                        int nextPos = position + 1;
                        NewsArticle nextStory = stories.get(nextPos);
                        Glide.with(context).load(nextStory.getThumbnail()).diskCacheStrategy(DiskCacheStrategy.SOURCE).preload();
                    }

                    // Sets up the stack view inside the layout. StackWidgetService supplies its
                    // items for this widget id, and clicks on those items are combined with this
                    // template, which opens SplashScreen.
                    Intent viewIntent = new Intent(context, SplashScreen.class);
                    PendingIntent viewPendingIntent = PendingIntent.getActivity(context, 0, viewIntent, 0);
                    remoteViews.setPendingIntentTemplate(R.id.stackWidgetView, viewPendingIntent);
                    Intent stackIntent = new Intent(context, StackWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
                    remoteViews.setRemoteAdapter(R.id.stackWidgetView, stackIntent);

                    Intent intent2 = new Intent(context, NewsWidgetProvider.class);
                    intent2.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
                    intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);

                    // The story id, path and position are passed to SplashScreen as extras.
                    // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with
                    // request code 0, so the tap area points at the story just drawn.
                    Bundle extras = new Bundle();
                    extras.putString("sid", story.getStoryID());
                    extras.putString("path", story.getPath());
                    extras.putInt("pos", position);

                    Intent mainIntent = new Intent(context, SplashScreen.class);
                    mainIntent.putExtras(extras);

                    PendingIntent mainPendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT, extras);
                    remoteViews.setOnClickPendingIntent(R.id.widget_click_area, mainPendingIntent);

                } else {
                    // With no stored stories, zeroing widget_update_date makes the next onUpdate
                    // treat the data as stale and download again.
                    remoteViews.setTextViewText(R.id.widget_title, "Error: Please open the app and try again.");
                    remoteViews.setTextViewText(R.id.widget_date, "");
                    remoteViews.setImageViewResource(R.id.widget_thumbnail_image, R.drawable.default_thumb);
                    editor.putLong("widget_update_date", 0);
                }

                // Clearing the direction after use means a redraw not caused by an arrow tap keeps
                // the same story. This apply also saves the position and any default layout put
                // above.
                editor.putString("widget_direction", "");
                editor.apply();

            }

            // Runs in all three states, so the arrows hidden in the message and loading states
            // stay hidden until a story is drawn.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

        }

        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * Downloads the headline list for a placement path off the main thread, replaces the local
     * article tables with it, and redraws the widgets on completion. It reads mContext, so
     * onUpdate must have set that field before execute is called.
     */
    public class DownloadNewsTask extends AsyncTask<String, Void, Boolean> {

        protected void onPreExecute() {
            super.onPreExecute();

        }

        protected Boolean doInBackground(String... params) {

            // Only the first path argument is used.
            String path = params[0];

            SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(mContext);

            JSONParser jParser = new JSONParser();
            String domain = sharedPrefs.getString("domain", "");

            // Without a data source or a stored domain, nothing is fetched and the task returns
            // false, which onPostExecute turns into the open-the-app message.
            if (MainAppDelegate.getDataSource() != null  && !domain.equals("")) {
                try {

                    // The path is URL-encoded for the query string, e.g. /home/headlines becomes
                    // %2Fhome%2Fheadlines. If encoding fails, dlPath stays empty, and the request
                    // and stored articles carry an empty placement.
                    String dlPath = "";

                    try {
                        dlPath = URLEncoder.encode(path, "utf-8");
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    }

                    JSONObject jObject = jParser.parseJSON("https://" + domain + "/templates/json_headlines_list?placement=" + dlPath);

                    // A null result from the parser changes nothing and falls through to return
                    // false.
                    if (jObject != null) {

                        // The article list is read first, so a reply without it (such as an
                        // error) returns false and keeps the stored data. Every table is then
                        // cleared before inserting; a JSONException after that returns false,
                        // keeping only the rows already inserted.
                        JSONObject newsObj = jObject.getJSONObject("news");

                        JSONArray newsArray = newsObj.getJSONArray("article");

                        MainAppDelegate.getDataSource().deleteAllNewsArticles();
                        MainAppDelegate.getDataSource().deleteSlideShows();
                        MainAppDelegate.getDataSource().deleteVideos();
                        MainAppDelegate.getDataSource().deleteDocuments();
                        MainAppDelegate.getDataSource().deleteRelatedStories();
                        MainAppDelegate.getDataSource().deleteLinks();
                        MainAppDelegate.getDataSource().deleteFeatureImages();

                        // Each article row stores the encoded placement path rather than a value
                        // from the JSON. Every listed key must be present, or getString throws and
                        // the loop stops partway.
                        for (int i = 0; i < (newsArray.length()); i++) {

                            JSONObject articleObject = (JSONObject) newsArray.getJSONObject(i);

                            MainAppDelegate.getDataSource().createNewsArticle(articleObject.getString("storyid"), articleObject.getString("title"),
                                    articleObject.getString("article"), articleObject.getString("link"), articleObject.getString("summary"),
                                    articleObject.getString("date"), articleObject.getString("placement"), articleObject.getString("author"),
                                    articleObject.getString("thumbnail"), articleObject.getString("image"), articleObject.getString("gaddress"),
                                    dlPath, articleObject.getString("hasSlideShow"), articleObject.getString("hasVideos"), articleObject.getString("isBreaking"),
                                    articleObject.getString("imageshortcaption"), articleObject.getString("hasDocs"), articleObject.getString("hasRelated"), articleObject.getString("hasLinks"),
                                    articleObject.getString("showComments"), articleObject.getString("hasFeatureImages"), articleObject.getString("sideBar"), articleObject.getString("embeddedHTML"), articleObject.getString("isNativeAd"));

                            // Each has-flag is compared with the string "true", and only then is
                            // the matching array read. A missing array throws JSONException, just
                            // like a missing key.
                            if (articleObject.getString("hasSlideShow").equals("true")) {
                                JSONArray slideArray = (JSONArray) articleObject.getJSONArray("slideshow");

                                for (int j = 0; j < (slideArray.length()); j++) {

                                    JSONObject slideObject = (JSONObject) slideArray.getJSONObject(j);
                                    MainAppDelegate.getDataSource().addSlideImage(articleObject.getString("storyid"), slideObject.getString("url"), slideObject.getString("caption"));

                                }
                            }

                            if (articleObject.getString("hasVideos").equals("true")) {
                                JSONArray vidArray = (JSONArray) articleObject.getJSONArray("video");

                                for (int j = 0; j < (vidArray.length()); j++) {

                                    JSONObject vidObject = (JSONObject) vidArray.getJSONObject(j);
                                    MainAppDelegate.getDataSource().addVideo(articleObject.getString("storyid"), vidObject.getString("id"), vidObject.getString("title"), vidObject.getString("duration"),
                                            vidObject.getString("hd_url"), vidObject.getString("sd_url"), vidObject.getString("caption_url"), vidObject.getString("category"));

                                }
                            }

                            if (articleObject.getString("hasDocs").equals("true")) {
                                JSONArray docArray = (JSONArray) articleObject.getJSONArray("documents");

                                for (int j = 0; j < (docArray.length()); j++) {

                                    JSONObject docObject = (JSONObject) docArray.getJSONObject(j);
                                    MainAppDelegate.getDataSource().addDocument(articleObject.getString("storyid"), docObject.getString("title"), docObject.getString("url"));

                                }
                            }

                            if (articleObject.getString("hasRelated").equals("true")) {
                                JSONArray relatedArray = (JSONArray) articleObject.getJSONArray("related");

                                for (int j = 0; j < (relatedArray.length()); j++) {

                                    JSONObject relatedObject = (JSONObject) relatedArray.getJSONObject(j);
                                    MainAppDelegate.getDataSource().addRelatedStory(articleObject.getString("storyid"), relatedObject.getString("url"), relatedObject.getString("title"));

                                }
                            }

                            if (articleObject.getString("hasLinks").equals("true")) {
                                JSONArray linkArray = (JSONArray) articleObject.getJSONArray("links");

                                for (int j = 0; j < (linkArray.length()); j++) {

                                    JSONObject linkObject = (JSONObject) linkArray.getJSONObject(j);
                                    MainAppDelegate.getDataSource().addLinks(articleObject.getString("storyid"), linkObject.getString("title"), linkObject.getString("url"));

                                }
                            }

                            if (articleObject.getString("hasFeatureImages").equals("true")) {
                                JSONArray featureArray = (JSONArray) articleObject.getJSONArray("featureImages");

                                for (int j = 0; j < (featureArray.length()); j++) {

                                    JSONObject featureObject = (JSONObject) featureArray.getJSONObject(j);
                                    MainAppDelegate.getDataSource().addFeatureImage(articleObject.getString("storyid"), featureObject.getString("src"), featureObject.getString("title"), featureObject.getString("caption"), featureObject.getString("shortCaption"), featureObject.getString("credit"));

                                }
                            }

                        }

                        // Marks the data as fresh so the redraw in onPostExecute shows stories
                        // instead of starting another download. It also resets the widget to the
                        // first story with no pending step.
                        SharedPreferences.Editor editor = sharedPrefs.edit();
                        editor.putLong("widget_update_date", System.currentTimeMillis());
                        // The news, slideshow and video tables were replaced above, so the app's
                        // headlines and recipes are downloaded again before they are shown.
                        editor.putLong("news_updated_timestamp", 0);
                        editor.putLong("recipes_updated_timestamp", 0);
                        editor.putString("widget_direction", "");
                        editor.putInt("widget_position", 0);
                        editor.apply();

                        return true;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return false;
        }

        /**
         * Runs on the main thread after doInBackground. A false result makes the following redraw
         * show the open-the-app message, and a true result redraws with the new stories.
         */
        protected void onPostExecute(Boolean success) {

            isReady = success;

            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
            ComponentName appWidget = new ComponentName(mContext.getPackageName(), NewsWidgetProvider.class.getName());
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(appWidget);
            onUpdate(mContext, appWidgetManager, appWidgetIds);

        }
    }

}

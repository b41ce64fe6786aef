/*
 * Stores and reads back the app's cached content in one SQLite database, which it gets through
 * MySQLiteHelper. The data covers setup and homescreen buttons; news with its slideshow, video,
 * document, link, related-story and feature-image rows keyed by sid; weather currents, daily and
 * hourly rows keyed by zip; and events, scores, banners, recipes, locations and notifications.
 * Callers must run open() first, because it fills the shared database field that every other
 * method uses, and close() when finished. Writes go through create/add methods that build
 * ContentValues and insert one row; each table also has a delete method that clears all its rows,
 * and the weather tables can be cleared by zip. Reads run a query with one of the column-name
 * arrays below and pass each row to a private cursorTo... mapper that reads values by position, so
 * each array's order and its mapper's indexes must change together.
 */
package com.dallalor.android.source;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.dallalor.android.dallalor.Notification;

import java.util.ArrayList;
import java.util.List;

public class SetupDataSource {

	// Database fields
	private SQLiteDatabase database;
	/**
	 * Built once in the constructor and kept for this object's life. open() asks it for the
	 * writable database and close() closes it.
	 */
	private MySQLiteHelper dbHelper;
	
	/**
	 * Column order for the setup table. cursorToButton reads index 0 as id through index 6 as
	 * adzone, so inserting or moving a name here means shifting those reads too. The container and
	 * title lookups also use it.
	 */
	private String[] allColumns = { "id", "title",
			"data", "extra", 
			"action", "container",
			"adzone" };
	
	/**
	 * Column order for homescreen rows as cursorToHomeButton reads them. It differs from
	 * allColumns: image sits at index 4 and there is no container column, so the two mappers are
	 * not interchangeable.
	 */
	private String[] homeColumns = { "id", "title",
			"data", "extra", 
			"image", "action",
			"adzone" };
	
	/**
	 * One-column projection for getAllContainers, so each row's only value, read at index 0, is
	 * the container.
	 */
	private String[] containerColumn = { "container" };
	
	/**
	 * Column order for news. cursorToNewsArticle reads 25 positions, from id at 0 to isnative at
	 * 24, and reads placement at index 7 with getInt instead of getString.
	 */
	private String[] allNewsColumns = { "id", "sid",
			"title", "article",
			"link", "summary",
			"date", "placement",
			"author", "thumbnail",
			"image", "gaddress",
			"path", "hasslideshow",
			"hasvideo", "isbreaking",
			"shortcaption", "hasdocs",
			"hasrelated", "haslinks",
			"showcomments", "hasfeatureimages",
			"sidebar", "embeddedhtml",
			"isnative" };
	
	/**
	 * Projection for slideshow rows. Like every per-story table here, it holds id at 0 and sid at
	 * 1.
	 */
	private String[] allSlideImages = { "id", "sid",
			"url", "caption" };
	
	/**
	 * Column order for videos as cursorToVideo reads them: id at 0, sid at 1, then videoid, title,
	 * duration and the three URLs at indexes 2 to 7.
	 */
	private String[] allVideos = { "id", "sid",
			"videoid", "title", 
			"duration", "url_hd",
			"url_sd", "caption_url", 
			"category" };
	
	/**
	 * Documents and links share this order (id, sid, title, url), so their mappers both read title
	 * at 2 and url at 3.
	 */
	private String[] allDocs = { "id", "sid",
			"title", "url" };
	
	private String[] allLinks = { "id", "sid",
			"title", "url" };
	
	/**
	 * In this table url comes before title, so cursorToRelatedStory reads url at index 2 and title
	 * at index 3. This is the reverse of documents and links.
	 */
	private String[] allRelated = { "id", "sid",
			"url", "title" };
	
	/**
	 * Column order for currents, 33 names, read by cursorToWXCurrents at indexes 0 to 32. zip must
	 * stay at index 1, because getWxDaily and getWxHourly read it there to find the matching
	 * forecast rows.
	 */
	private String[] allWXCurrents = { "id", "zip",
			"updated", "location",
			"temperature", "temperature_c",
			"dewpoint", "dewpoint_c",
			"rh", "wind_dir",
			"wind_speed", "wind_deg",
			"wind_gusts", "pressure",
			"weather", "sky",
			"icon_code", "ceiling",
			"visibility", "heat_index",
			"heat_index_c", "wind_chill",
			"wind_chill_c", "feels_like",
			"feels_like_c", "snow_depth",
			"six_hour_max", "twenty_four_hour_max",
			"six_hour_min", "twenty_four_hour_min",
			"six_hour_precip", "twenty_four_hour_precip",
			"temp_trend" };
	
	/**
	 * Column order for daily forecast rows, 49 names, read by cursorToWXDaily at indexes 0 to 48.
	 * The day and night variants (sky_code_day, icon_code_night and so on) are separate columns
	 * from the plain sky_code and icon_code.
	 */
	private String[] allWXDaily = { "id", "zip",
			"day_name", "temp_high",
			"temp_high_c", "temp_low",
			"temp_low_c", "short_phrase",
			"phrase_day", "phrase_night",
			"icon_code", "sky_code",
			"sky_text", "precip_chance",
			"snow_chance", "rh",
			"wind_speed_mph", "wind_speed_km", 
			"wind_speed_kn", "wind_deg", 
			"wind_dir", "cloud_coverage",
			"uv_index", "uv_description",
			"uv_warn", "sunrise",
			"sunset", "moonrise",
			"moonset", "moon_phase",
			"moon_phase_text", "sky_code_day",
			"sky_code_night", "precip_chance_day",
			"precip_chance_night", "icon_code_day",
			"icon_code_night", "sky_text_day",
			"sky_text_night", "rh_night",
			"wind_speed_mph_night", "wind_speed_km_night",
			"wind_speed_kn_night", "wind_deg_night",
			"wind_dir_night", "phrase_day_c",
			"phrase_night_c", "snow_amount_in",
			"snow_amount_cm" };
	
	/**
	 * Column order for hourly forecast rows, 32 names, read by cursorToWXHourly at indexes 0 to
	 * 31, with zip at 1 as in the other weather tables.
	 */
	private String[] allWXHourly = { "id", "zip",
			"valid_date_utc", "valid_date_local",
			"temp", "temp_c",
			"sky_code", "sky_code_ext",
			"icon_code", "sky_long",
			"sky_medium", "sky_short",
			"precip_chance", "snow_chance",
			"rh",
			"wind_speed_mph", "wind_speed_km",
			"wind_speed_kn", "wind_deg",
			"wind_dir", "heat_index",
	        "heat_index_c", "wind_chill",
	        "wind_chill_c", "visibility_mi",
	        "visibility_km", "cloud_coverage",
	        "dewpoint", "dewpoint_c",
	        "uv_index", "uv_description",
	        "uv_warn"};
	
	/**
	 * Column order for events, read by cursorToEvent at indexes 0 to 7. The link is stored under
	 * the name url.
	 */
	private String[] allEvents = { "id", "title",
			"url", "location", "summary",
			"information", "time", "date" };
	
	/**
	 * Column order for scores, read by cursorToScore. league at index 9 and type at index 10 are
	 * the two columns the filtered score queries match on.
	 */
	private String[] allScores = { "id", "home_name",
			"away_name", "home_icon", "away_icon", 
			"date", "home_score", "away_score",
			"status", "league", "type" };
	
	/**
	 * Column order for banners, 14 names, read by cursorToBanner at indexes 0 to 13. The schedule
	 * fields (dates, times, days) are plain text columns.
	 */
	private String[] allBanners = { "id", "cid", 
			"image", "image2x", 
			"image_land", "image_land2x", 
			"link",	"module", 
			"type", "startDate",
			"endDate",	"startTime",
			"endTime", "days" }; 
	
	/**
	 * Column order for recipes: id first, then the remaining names alphabetically. cursorToRecipe
	 * relies on exactly this order for indexes 1 to 14.
	 */
	private String[] allRecipes = { "id", "author", 
			"date", "directions", "slideshow", 
			"videos", "image",
			"ingredients", "link",
			"path", "placement", 
			"rid", "summary", 
			"thumbnail", "title" }; 
	
	/**
	 * Column order for featureimages, read by cursorToFeatureImage at indexes 0 to 6, with sid at
	 * 1 tying each image to a story.
	 */
	private String[] allFeatureImages = { "id", "sid",
			"url", "title",
			"caption", "short_caption",
			"credit" };
	
	/**
	 * Column order for locations. isgps at index 4 holds the text 'true' or 'false', which
	 * getAllLocations and deleteCurrentLocation compare as literal strings.
	 */
	private String[] allLocations = { "id", "pid",
			"name", "zipcode", "isgps" };
	
	/**
	 * Column order for notifications, read by cursorToNotification. It differs from the parameter
	 * order of createNotifications: the story title is stored in st at index 7, after sid.
	 */
	private String[] notificationsColumns = { "id", "category", 
			"date", "alertText",
			"title", "module",
			"sid", "st",
			"viewed" };

	/**
	 * Only builds the helper; no database is opened yet, so open() must follow before any data
	 * method is used.
	 */
	public SetupDataSource(Context context) {
		dbHelper = new MySQLiteHelper(context);
	}
	
	  /**
	   * getWritableDatabase lets the helper create or upgrade the database file if needed. A
	   * failure there propagates to the caller as an exception, and the database field stays null.
	   */
	  public void open() throws SQLException {
	    database = dbHelper.getWritableDatabase();
	  }
	
	  /**
	   * Closing the helper closes the database it handed out, but the field still points at it.
	   * Any further call therefore needs open() again first.
	   */
	  public void close() {
	    dbHelper.close();
	  }
	
	  /**
	   * Inserts one homescreen button. The id column is not supplied, so SQLite assigns it; any
	   * argument left null is stored as SQL NULL.
	   */
	  public void createHomeButton (String btntitle, String btndata, String btnextra, String btnimage, String btnaction, String adzone) {
		  ContentValues values = new ContentValues();
		  values.put("title", btntitle);
		  values.put("data", btndata);
		  values.put("extra", btnextra);
		  values.put("image", btnimage);
		  values.put("action", btnaction);
		  values.put("adzone", adzone);

		  
		  // insert returns the new row's id, or -1 when SQLite could not write the row; that id is
		  // then used in the id filter below.
		  long insertId = database.insert("homescreen", null,
			        values);
		  // The row is looked up by its new id, the cursor is positioned and then closed, and
		  // nothing is returned to the caller.
		  Cursor cursor = database.query("homescreen",
			        homeColumns, "id = " + insertId, null,
			        null, null, null);
			    cursor.moveToFirst();

			    cursor.close();
		  
	  }
	  
	  /**
	   * A null where clause deletes every homescreen row. Rebuilding the buttons means calling
	   * this and then createHomeButton for each one.
	   */
	  public void deleteAllHomeButtons() {
		  database.delete("homescreen", null, null);
	  }
	  
	  /**
	   * No ORDER BY is given, so the buttons come back in whatever order SQLite scans the table.
	   */
	  public List<HomeButton> getAllHomeButtons() {
		    List<HomeButton> items = new ArrayList<HomeButton>();

		    Cursor cursor = database.query("homescreen", homeColumns,
		        null, null, null, null, null);

		    // On an empty result moveToFirst leaves the cursor after the last row. The loop body
		    // never runs and an empty list is returned; the other list readers below behave the
		    // same way.
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	HomeButton button = cursorToHomeButton(cursor);
		    	items.add(button);
		      cursor.moveToNext();
		    }
		    // Make sure to close the cursor
		    cursor.close();
		    return items;
	  }
	  
	  /**
	   * Searches the setup table, not homescreen, for rows whose container equals screenName, and
	   * returns a title taken from those rows. It returns "" when no row matches.
	   */
	  public String getHomeButtonTitle(String screenName) {
		    String value = ""; 
		    
		    // Each single quote is doubled so the name can sit inside the quoted SQL literal
		    // below. For example Kid's Zone becomes Kid''s Zone, which SQLite reads back as one
		    // quote.
		    String clean = screenName.replace("'", "''");

		    Cursor cursor = database.query("setup", allColumns,
		        "container = '" + clean + "'", null, null, null, null);

		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	ButtonSetup button = cursorToButton(cursor);
		    	// A title is taken only while value is still "". For matching rows titled "",
		    	// "Sports" and "Weather", the first sets "", the second replaces it with "Sports",
		    	// and the third is ignored.
		    	if (value.equals("")) {
		    		value = button.getTitle();
		    	}
		      cursor.moveToNext();
		    }
		    // Make sure to close the cursor
		    cursor.close();
		    return value;
	}
	  
	 /**
	  * Expects a row in homeColumns order, with image at index 4 and action at 5; passing a setup
	  * row here would put fields into the wrong setters.
	  */
	 private HomeButton cursorToHomeButton(Cursor cursor) {
		    HomeButton button = new HomeButton();
		    button.setId(cursor.getLong(0));
		    button.setTitle(cursor.getString(1));
		    button.setData(cursor.getString(2));
		    button.setExtra(cursor.getString(3));
		    button.setImage(cursor.getString(4));
		    button.setAction(cursor.getString(5));
		    button.setAdzone(cursor.getString(6));
		    return button;
		  }
	
	  /**
	   * Inserts one setup button. The ContainerID value goes into the container column, which
	   * getButtonsForContainer and getAllContainers group rows by.
	   */
	  public void createButton(String btntitle, String btndata, String btnextra, String btnaction, String ContainerID, String adzone) {
		  ContentValues values = new ContentValues();
		  values.put("title", btntitle);
		  values.put("data", btndata);
		  values.put("extra", btnextra);
		  values.put("action", btnaction);
		  values.put("container", ContainerID);
		  values.put("adzone", adzone);
		  
		  long insertId = database.insert("setup", null,
			        values);
		  Cursor cursor = database.query("setup",
			        allColumns, "id = " + insertId, null,
			        null, null, null);
			    cursor.moveToFirst();

			    cursor.close();
	  }
	  
	  /**
	   * Clears every setup row, which removes the data behind all the container and title lookups
	   * at once.
	   */
	  public void deleteAllButtons() {
		  database.delete("setup", null, null);
	  }
	  
	  /**
	   * Returns every setup row whose container equals screenName exactly. SQLite's default =
	   * comparison is case-sensitive, so "News" and "news" select different rows.
	   */
	  public List<ButtonSetup> getButtonsForContainer(String screenName) {
		    List<ButtonSetup> items = new ArrayList<ButtonSetup>();
		    
		    // Quotes are doubled for the same reason as in getHomeButtonTitle, because the value
		    // is pasted into a quoted literal rather than bound as an argument.
		    String clean = screenName.replace("'", "''");

		    Cursor cursor = database.query("setup", allColumns,
		        "container = '" + clean + "'", null, null, null, null);

		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	ButtonSetup button = cursorToButton(cursor);
		    	items.add(button);
		      cursor.moveToNext();
		    }
		    // Make sure to close the cursor
		    cursor.close();
		    return items;
	  }
	  
	  /**
	   * Same loop as getButtonsForContainer but it matches the title column. Several rows with one
	   * title all come back, in table scan order.
	   */
	  public List<ButtonSetup> getButtonsFromTitle(String screenName) {
		    List<ButtonSetup> items = new ArrayList<ButtonSetup>();
		    
		    String clean = screenName.replace("'", "''");

		    Cursor cursor = database.query("setup", allColumns,
		        "title = '" + clean + "'", null, null, null, null);

		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	ButtonSetup button = cursorToButton(cursor);
		    	items.add(button);
		      cursor.moveToNext();
		    }
		    // Make sure to close the cursor
		    cursor.close();
		    return items;
	  }
	  
	  /**
	   * Returns the first setup row whose title matches, or null when none does.
	   */
	  public ButtonSetup getSingleButtonFromTitle(String single) {
		  		ButtonSetup item = null; 
		  	    
		  	    String clean = single.replace("'", "''");

		  	    // SELECT * returns the columns in the table's own order. cursorToButton still
		  	    // reads by position, so that order must match allColumns.
		  	    Cursor cursor = database.rawQuery("SELECT * FROM setup WHERE title = '" + clean + "'", null);
		  	  	    
		  	    if ( cursor != null ) {
		  	        cursor.moveToFirst();
		  	        
		  	        // Reading from an empty cursor would fail, so the row count is checked before
		  	        // mapping the first row.
		  	        if( cursor.getCount() > 0 ) {
		  	            item = cursorToButton(cursor);
		  	        }
		  	    }		  	    
		  	    // Make sure to close the cursor
		  	    cursor.close();
		  	    return item;
	  }
	  
	  /**
	   * Returns each distinct container value from setup, in order of first appearance. Rows with
	   * containers "home", "news", "home" give ["home", "news"].
	   */
	  public List<String> getAllContainers() {
		  List<String> items = new ArrayList<String>();
		  
		  Cursor cursor = database.query("setup", containerColumn,
			          null, null, null, null, null);
		  cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	// ArrayList.contains scans the whole list, so the cost grows with the number of
		    	// rows times the number of distinct containers; a null container is added at most
		    	// once, like any other value.
		    	if (!(items.contains(cursor.getString(0)))) {
		    		items.add(cursor.getString(0));
		    	}
		      cursor.moveToNext();
		    }
		    // Make sure to close the cursor
		    cursor.close();
		    return items;
	  }
	  	  
	  /**
	   * Maps a row in allColumns order; container at 5 and adzone at 6 are the columns this mapper
	   * reads that cursorToHomeButton does not.
	   */
	  private ButtonSetup cursorToButton(Cursor cursor) {
		    ButtonSetup button = new ButtonSetup();
		    button.setId(cursor.getLong(0));
		    button.setTitle(cursor.getString(1));
		    button.setData(cursor.getString(2));
		    button.setExtra(cursor.getString(3));
		    button.setAction(cursor.getString(4));
		    button.setContainer(cursor.getString(5));
		    button.setAdZone(cursor.getString(6));
		    return button;
		  }
	  
	  /**
	   * Inserts one news row. Every argument is stored as text except storyPlacement, which is
	   * converted to an int first.
	   */
	  public void createNewsArticle(String storyID, String storyTitle, String storyArticle, String storyLink, 
			  String storySummary, String storyDate, String storyPlacement, String storyAuthor, String storyThumb, 
			  String storyImage, String storyAddress, String storyPath, String storyHasSS, String storyHasVid, 
			  String storyIsBreaking, String storyShortCap, String storyHasDocs, String storyHasRelated, 
			  String storyHasLinks, String storyShowComments, String storyHasFeature, String storySidebar, 
			  String storyEmbeddedHTML, String storyNative) {
		  ContentValues values = new ContentValues();
		  values.put("sid", storyID);
		  values.put("title", storyTitle);
		  values.put("article", storyArticle);
		  values.put("link", storyLink);
		  values.put("summary", storySummary);
		  values.put("date", storyDate);
		  // Integer.parseInt throws NumberFormatException for null, empty or non-numeric text such
		  // as "3a", and that happens before any row is inserted. Storing an integer means
		  // "placement ASC" orders 2 before 10, instead of comparing the values as text.
		  values.put("placement", Integer.parseInt(storyPlacement));
		  values.put("author", storyAuthor);
		  values.put("thumbnail", storyThumb);
		  values.put("image", storyImage);
		  values.put("gaddress", storyAddress);
		  values.put("path", storyPath);
		  values.put("hasslideshow", storyHasSS);
		  values.put("hasvideo", storyHasVid);
		  values.put("isbreaking", storyIsBreaking);
		  values.put("shortcaption", storyShortCap);
		  values.put("hasdocs", storyHasDocs);
		  values.put("hasrelated", storyHasRelated);
		  values.put("haslinks", storyHasLinks);
		  values.put("showcomments", storyShowComments);
		  values.put("hasfeatureimages", storyHasFeature);
		  values.put("sidebar", storySidebar);
		  values.put("embeddedhtml", storyEmbeddedHTML);
		  values.put("isnative", storyNative);
		  
		  long insertId = database.insert("news", null,
			        values);
		  Cursor cursor = database.query("news",
			        allNewsColumns, "id = " + insertId, null,
			        null, null, null);
			    cursor.moveToFirst();

			    cursor.close();
	  }
	  
	  /**
	   * Removes all news rows. The slideshow, video, document, related, link and feature-image
	   * rows keyed by sid are cleared by their own delete methods, not here.
	   */
	  public void deleteAllNewsArticles() {
		  database.delete("news", null, null);
	  }


	  /**
	   * Returns every article in ascending placement order. Rows with equal placement come back in
	   * an order SQLite does not fix.
	   */
	  public List<NewsArticle> getAllNews() {
		    List<NewsArticle> newsarticles = new ArrayList<NewsArticle>();

		    Cursor cursor = database.query("news", allNewsColumns,
		        null, null, null, null, "placement ASC");

		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	NewsArticle news = cursorToNewsArticle(cursor);
		    	newsarticles.add(news);
		      cursor.moveToNext();
		    }
		    // Make sure to close the cursor
		    cursor.close();
		    return newsarticles;
	  }
	  
	  /**
	   * The sid is bound through "?", so no quote doubling is needed. String.valueOf turns a null
	   * id into the text "null", which is then matched like any other value.
	   */
	  public List<NewsArticle> getNewsById(String storyid) {
		    List<NewsArticle> newsarticles = new ArrayList<NewsArticle>();

		    Cursor cursor = database.query("news", allNewsColumns,
		        "sid = ?", new String[] { String.valueOf(storyid) }, null, null, "placement ASC");

		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	NewsArticle news = cursorToNewsArticle(cursor);
		    	newsarticles.add(news);
		      cursor.moveToNext();
		    }
		    // Make sure to close the cursor
		    cursor.close();
		    return newsarticles;
	  }
	  
	  /**
	   * placement is read with getInt to match the integer stored by createNewsArticle. The
	   * has/is/show flags at indexes 13 to 21 and 24 are read back as the strings that were
	   * inserted.
	   */
	  private NewsArticle cursorToNewsArticle(Cursor cursor) {
		    NewsArticle news = new NewsArticle();
		    news.setId(cursor.getLong(0));
		    news.setStoryID(cursor.getString(1));
		    news.setTitle(cursor.getString(2));
		    news.setText(cursor.getString(3));
		    news.setLink(cursor.getString(4));
		    news.setSummary(cursor.getString(5));
		    news.setDate(cursor.getString(6));
		    news.setPlacement(cursor.getInt(7));
		    news.setAuthor(cursor.getString(8));
		    news.setThumbnail(cursor.getString(9));
		    news.setImage(cursor.getString(10));
		    news.setGAddress(cursor.getString(11));
		    news.setPath(cursor.getString(12));
		    news.setHasSlideShow(cursor.getString(13));
		    news.setHasVideo(cursor.getString(14));
		    news.setIsBreaking(cursor.getString(15));
		    news.setShortCaption(cursor.getString(16));
		    news.setHasDocs(cursor.getString(17));
		    news.setHasRelated(cursor.getString(18));
		    news.setHasLinks(cursor.getString(19));
		    news.setShowComments(cursor.getString(20));
		    news.setHasFeatureImages(cursor.getString(21));
		    news.setSidebar(cursor.getString(22));
		    news.setEmbeddedHTML(cursor.getString(23));
		    news.setNativeAd(cursor.getString(24));

		    return news;
	  }

	  /**
	   * Adds one slideshow image tied to a story by sid. deleteSlideShows clears the images of
	   * every story at once, not those of a single sid.
	   */
	  public void addSlideImage (String storyID, String imageURL, String imageCaption) {
		  ContentValues values = new ContentValues();
		  values.put("sid", storyID);
		  values.put("url", imageURL);
		  values.put("caption", imageCaption);
		  long insertId = database.insert("slideshow", null,
			        values);
		  Cursor cursor = database.query("slideshow",
			        allSlideImages, "id = " + insertId, null,
			        null, null, null);
			    cursor.moveToFirst();

			    cursor.close();
	  }
	  
	  /**
	   * Deletes every slideshow row regardless of sid.
	   */
	  public void deleteSlideShows() {
		  database.delete("slideshow", null, null);
	  }
	  
	  /**
	   * Inserts one video row linked to a story by sid. videoID is a separate column from the
	   * database-assigned id.
	   */
	  public void addVideo (String storyID, String videoID, String videoTitle, String videoDuration, 
			  String videoHDURL, String videoSDURL, String videoCaptionURL, String videoCategory) {
		  ContentValues values = new ContentValues();
		  values.put("sid", storyID);
		  values.put("videoid", videoID);
		  values.put("title", videoTitle);
		  values.put("duration", videoDuration);
		  values.put("url_hd", videoHDURL);
		  values.put("url_sd", videoSDURL);
		  values.put("caption_url", videoCaptionURL);
		  values.put("category", videoCategory);
		  long insertId = database.insert("videos", null,
			        values);
		  Cursor cursor = database.query("videos",
			        allVideos, "id = " + insertId, null,
			        null, null, null);
			    cursor.moveToFirst();

			    cursor.close();
	  }
	  
	  /**
	   * Deletes every video row for all stories.
	   */
	  public void deleteVideos() {
		  database.delete("videos", null, null);
	  }
	  
	  /**
	   * Returns the videos whose sid equals articleID, in table scan order. A story with no videos
	   * gives an empty list.
	   */
	  public List<Video> getVideo(String articleID) {
		    List<Video> videos = new ArrayList<Video>();

		    Cursor cursor = database.query("videos", allVideos,
		        "sid = ?", new String[] { String.valueOf(articleID) }, null, null, null);

		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	Video vid = cursorToVideo(cursor);
		    	videos.add(vid);
		      cursor.moveToNext();
		    }
		    // Make sure to close the cursor
		    cursor.close();
		    return videos;
	  }
	  
	  /**
	   * Fills the Video from indexes 0 to 7 of an allVideos row: id, sid, videoid, title,
	   * duration, HD URL, SD URL and caption URL.
	   */
	  private Video cursorToVideo(Cursor cursor) {
		  	Video video = new Video();
		  
		  	video.setId(cursor.getLong(0));
		    video.setStoryID(cursor.getString(1));
		    video.setVideoID(cursor.getString(2));
		    video.setTitle(cursor.getString(3));
		    video.setDuration(cursor.getString(4));
		    video.setHdURL(cursor.getString(5));
		    video.setSdURL(cursor.getString(6));
		    video.setCaptionURL(cursor.getString(7));
		    
		    return video;		    
	  }
	  
	  /**
	   * Inserts one document link (title and url) for the story named by storyID.
	   */
	  public void addDocument (String storyID, String docTitle, String docURL) {
		  ContentValues values = new ContentValues();
		  values.put("sid", storyID);
		  values.put("title", docTitle);
		  values.put("url", docURL);
		  long insertId = database.insert("documents", null,
			        values);
		  Cursor cursor = database.query("documents",
			        allDocs, "id = " + insertId, null,
			        null, null, null);
			    cursor.moveToFirst();

			    cursor.close();
	  }
	  
	  /**
	   * Deletes every document row for all stories.
	   */
	  public void deleteDocuments() {
		  database.delete("documents", null, null);
	  }
	  
	  /**
	   * Returns the document rows whose sid equals articleID, matched through a bound argument.
	   */
	  public List<Document> getDocuments(String articleID) {
		    List<Document> docs = new ArrayList<Document>();

		    Cursor cursor = database.query("documents", allDocs,
		        "sid = ?", new String[] { String.valueOf(articleID) }, null, null, null);

		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	Document docx = cursorToDocument(cursor);
		    	docs.add(docx);
		      cursor.moveToNext();
		    }
		    // Make sure to close the cursor
		    cursor.close();
		    return docs;
	  }
	  
	  /**
	   * Reads an allDocs row: title at 2 and url at 3.
	   */
	  private Document cursorToDocument(Cursor cursor) {
		  	Document doc = new Document();
		  	
		  	doc.setId(cursor.getLong(0));
		  	doc.setStoryID(cursor.getString(1));
		  	doc.setTitle(cursor.getString(2));
		  	doc.setURL(cursor.getString(3));
		  	return doc;
	  }
	  
	  /**
	   * Inserts one related-story row. The parameters arrive as url then title, the same order the
	   * allRelated columns use.
	   */
	  public void addRelatedStory (String storyID, String storyURL, String storyTitle) {
		  ContentValues values = new ContentValues();
		  values.put("sid", storyID);
		  values.put("url", storyURL);
		  values.put("title", storyTitle);
		  long insertId = database.insert("related", null,
			        values);
		  Cursor cursor = database.query("related",
			        allRelated, "id = " + insertId, null,
			        null, null, null);
			    cursor.moveToFirst();

			    cursor.close();
	  }
	  
	  /**
	   * Deletes every related-story row for all stories.
	   */
	  public void deleteRelatedStories() {
		  database.delete("related", null, null);
	  }
	  
	  /**
	   * Returns the related stories whose sid equals articleID, in table scan order.
	   */
	  public List<RelatedStory> getRelatedStories(String articleID) {
		    List<RelatedStory> stories = new ArrayList<RelatedStory>();

		    Cursor cursor = database.query("related", allRelated,
		        "sid = ?", new String[] { String.valueOf(articleID) }, null, null, null);

		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	RelatedStory related = cursorToRelatedStory(cursor);
		    	stories.add(related);
		      cursor.moveToNext();
		    }
		    // Make sure to close the cursor
		    cursor.close();
		    return stories;
	  }
	  
	  /**
	   * Reads url at index 2 before title at 3, following allRelated rather than the documents and
	   * links layout.
	   */
	  private RelatedStory cursorToRelatedStory(Cursor cursor) {
		  	RelatedStory related = new RelatedStory();
		  
		  	related.setId(cursor.getLong(0));
		  	related.setStoryID(cursor.getString(1));
		  	related.setURL(cursor.getString(2));
		  	related.setTitle(cursor.getString(3));
		    
		    return related;		    
	  }
	  
	  /**
	   * Inserts one link row for a story. The parameters arrive as title then url, matching the
	   * allLinks column order.
	   */
	  public void addLinks (String articleID, String linkTitle, String linkURL) {
		  ContentValues values = new ContentValues();
		  values.put("sid", articleID);
		  values.put("title", linkTitle);
		  values.put("url", linkURL);
		  long insertId = database.insert("links", null,
			        values);
		  Cursor cursor = database.query("links",
			        allLinks, "id = " + insertId, null,
			        null, null, null);
			    cursor.moveToFirst();

			    cursor.close();
	  }
	  
	  /**
	   * Deletes every link row for all stories.
	   */
	  public void deleteLinks() {
		  database.delete("links", null, null);
	  }
	  
	  /**
	   * Returns the link rows whose sid equals articleID, matched through a bound argument.
	   */
	  public List<Link> getLinks(String articleID) {
		    List<Link> links = new ArrayList<Link>();

		    Cursor cursor = database.query("links", allLinks, 
		    		"sid = ?", new String[] { String.valueOf(articleID) }, null, null, null);

		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	Link link = cursorToLink(cursor);
		    	links.add(link);
			      cursor.moveToNext();
			    }
			    // Make sure to close the cursor
			    cursor.close();
			    return links;
	  }
	  
	  /**
	   * Reads an allLinks row: title at 2 and url at 3, as in cursorToDocument.
	   */
	  private Link cursorToLink(Cursor cursor) {
		  	Link link = new Link();
		  
		  	link.setId(cursor.getLong(0));
		  	link.setStoryID(cursor.getString(1));
		  	link.setTitle(cursor.getString(2));
		  	link.setURL(cursor.getString(3));
		  
		  	return link;
	  }
	  
	  /**
	   * Inserts one current-conditions row. setLocID is stored in the zip column, which is the key
	   * for deleteWeather and for matching forecast rows. Every reading is stored as the text
	   * given.
	   */
	  public void createWeatherCurrents(String setLocID, String setUpdated, String setLocation,
  	  	  	String setTemp, String setTemp_C, String setDewpoint, String setDewpoint_C, String setRH,
  	  	  	String setWindDir, String setWindSpeed, String setWindDeg, String setWindGusts, 
  	  	  	String setPressure, String setWeather, String setSky, String setIconCode, 
  	  	  	String setCeiling, String setVisibility, String setHeatIndex, String setHeatIndexC, 
  	  	  	String setWindChill, String setWindChillC, String setFeelsLike, String setFeelsLikeC, 
  	  	  	String setSnowDepth, String setSixHourMax, String setTwentyFourHrMax, String setSixHourMin,
  	  	  	String setTwentyFourHourMin, String setSixHourPrecip, String setTwentyFourHrPrecip, String setTempTrend) { 

		  ContentValues values = new ContentValues();
		  values.put("zip", setLocID);
		  values.put("updated", setUpdated);
		  values.put("location", setLocation);
		  values.put("temperature", setTemp);
		  values.put("temperature_c", setTemp_C);
		  values.put("dewpoint", setDewpoint);
		  values.put("dewpoint_c", setDewpoint_C);
		  values.put("rh", setRH);
		  values.put("wind_dir", setWindDir);
		  values.put("wind_speed", setWindSpeed);
		  values.put("wind_deg", setWindDeg);
		  values.put("wind_gusts", setWindGusts);
		  values.put("pressure", setPressure);
		  values.put("weather", setWeather);
		  values.put("sky", setSky);
		  values.put("icon_code", setIconCode);
		  values.put("ceiling", setCeiling);
		  values.put("visibility", setVisibility);
		  values.put("heat_index", setHeatIndex);
		  values.put("heat_index_c", setHeatIndexC);
		  values.put("wind_chill", setWindChill);
		  values.put("wind_chill_c", setWindChillC);
		  values.put("feels_like", setFeelsLike);
		  values.put("feels_like_c", setFeelsLikeC);
		  values.put("snow_depth", setSnowDepth);
		  values.put("six_hour_max", setSixHourMax);
		  values.put("twenty_four_hour_max", setTwentyFourHrMax);
		  values.put("six_hour_min", setSixHourMin);
		  values.put("twenty_four_hour_min", setTwentyFourHourMin);
		  values.put("six_hour_precip", setSixHourPrecip);
		  values.put("twenty_four_hour_precip", setTwentyFourHrPrecip);
		  values.put("temp_trend", setTempTrend);
		  
		  long insertId = database.insert("currents", null,
			        values);
		  Cursor cursor = database.query("currents",
			        allWXCurrents, "id = " + insertId, null,
			        null, null, null);
			    cursor.moveToFirst();

			    cursor.close();
	  }
	  
	  /**
	   * Clears current conditions for every location.
	   */
	  public void deleteAllWeather() {
		  database.delete("currents", null, null);
	  }
	  
	  /**
	   * Removes only the currents rows whose zip equals id. Calling it before
	   * createWeatherCurrents replaces one location's conditions and leaves the others in place.
	   */
	  public void deleteWeather(String id) {
		  database.delete("currents", "zip = ?", new String[] { String.valueOf(id) });
	  }
	  
	  /**
	   * Returns every currents row, one per stored row, in table scan order.
	   */
	  public List<WXCurrents> getWXCurrents() {
		    List<WXCurrents> currents = new ArrayList<WXCurrents>();
		    
		    Cursor cursor = database.query("currents", allWXCurrents, null, null, null, null, null);
		    
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	WXCurrents item = cursorToWXCurrents(cursor);
		    	currents.add(item);
			      cursor.moveToNext();
			}
			
			cursor.close();
			return currents;
	  }
	  
	  /**
	   * Copies all 33 allWXCurrents columns by index. The Celsius variants sit right after their
	   * Fahrenheit partners, for example temperature at 4 and temperature_c at 5.
	   */
	  private WXCurrents cursorToWXCurrents(Cursor cursor) {
		  	WXCurrents item = new WXCurrents();
		  
		  	item.setId(cursor.getLong(0));
		  	item.set_zip(cursor.getString(1));
		  	item.set_updated(cursor.getString(2));
		  	item.set_location(cursor.getString(3));
		  	item.set_temperature(cursor.getString(4));
		  	item.set_temperatureC(cursor.getString(5));
		  	item.set_dewpoint(cursor.getString(6));
		  	item.set_dewpointC(cursor.getString(7));
		  	item.set_rh(cursor.getString(8));
		  	item.set_wind_dir(cursor.getString(9));
		  	item.set_wind_speed(cursor.getString(10));
		  	item.set_wind_deg(cursor.getString(11));
		  	item.set_wind_gusts(cursor.getString(12));
		  	item.set_pressure(cursor.getString(13));
		  	item.set_weather(cursor.getString(14));
		  	item.set_sky(cursor.getString(15));
		  	item.set_icon_code(cursor.getString(16));
		  	item.set_ceiling(cursor.getString(17));
		  	item.set_visibility(cursor.getString(18));
		  	item.set_heat_index(cursor.getString(19));
		  	item.set_heat_indexC(cursor.getString(20));
		  	item.set_wind_chill(cursor.getString(21));
		  	item.set_wind_chillC(cursor.getString(22));
		  	item.set_feels_like(cursor.getString(23));
		  	item.set_feels_likeC(cursor.getString(24));
		  	item.set_snow_depth(cursor.getString(25));
		  	item.set_six_hour_max(cursor.getString(26));
		  	item.set_twenty_four_hour_max(cursor.getString(27));
		  	item.set_six_hour_min(cursor.getString(28));
		  	item.set_twenty_four_hour_min(cursor.getString(29));
		  	item.set_six_hour_precip(cursor.getString(30));
		  	item.set_twenty_four_hour_precip(cursor.getString(31));
		  	item.set_temp_trend(cursor.getString(32));
		  
		  	return item;
	  }
	  
	  /**
	   * Inserts one daily forecast row keyed by zip. The parameters ending in _Day2 fill the
	   * sky_code_day, icon_code_day and sky_text_day columns, while the plain _Day ones fill
	   * sky_code, icon_code and sky_text.
	   */
	  public void createWeatherDaily(String setLocID, String setDayName, String setTempHigh, String setTempHighC,
	  		String setTempLow, String setTempLow_C, String setShortPhrase, String setPhraseDay,
	  		String setPhraseNight, String setIcon_Day, String setSkyCode_Day, String setSkyText_Day,
	  		String setPrecipChance, String setSnowChance, String setRH, String setWindSpeed_MPH,
	  		String setWindSpeed_KM, String setWindSpeed_KN, String setWindDeg, String setWindDir,
	  		String setCloudCoverage, String setUVIndex, String setUVDescr, String setUVWarn,
	  		String setSunrise, String setSunset, String setMoonrise, String setMoonset, 
	  		String setMoonphase, String setMoonphase_Text, String setSkyCode_Day2, String setSkyCode_Night,
	  		String setPrecipChance_Day, String setPrecipChance_Night, String setIcon_Day2, String setIcon_Night,
	  		String setSkyText_Day2, String setSkyText_Night, String setRH_Night, String setWindSpeed_MPH_Night,
	  		String setWindSpeed_KM_Night, String setWindSpeed_KN_Night, String setWindDeg_Night, String setWindDir_Night,
	  		String setPhraseDay_C, String setPhraseNight_C, String setSnowDepth,
	  		String setSnowDepthCM) {
		  
		  ContentValues values = new ContentValues();
		  values.put("zip", setLocID);
		  values.put("day_name", setDayName);
		  values.put("temp_high", setTempHigh);
		  values.put("temp_high_c", setTempHighC);
		  values.put("temp_low", setTempLow);
		  values.put("temp_low_c", setTempLow_C);
		  values.put("short_phrase", setShortPhrase);
		  values.put("phrase_day", setPhraseDay);
		  values.put("phrase_night", setPhraseNight);
		  values.put("icon_code", setIcon_Day);
		  values.put("sky_code", setSkyCode_Day);
		  values.put("sky_text", setSkyText_Day);
		  values.put("precip_chance", setPrecipChance);
		  values.put("snow_chance", setSnowChance);
		  values.put("rh", setRH);
		  values.put("wind_speed_mph", setWindSpeed_MPH);
		  values.put("wind_speed_km", setWindSpeed_KM);
		  values.put("wind_speed_kn", setWindSpeed_KN);
		  values.put("wind_deg", setWindDeg);
		  values.put("wind_dir", setWindDir);
		  values.put("cloud_coverage", setCloudCoverage);
		  values.put("uv_index", setUVIndex);
		  values.put("uv_description", setUVDescr);
		  values.put("uv_warn", setUVWarn);
		  values.put("sunrise", setSunrise);
		  values.put("sunset", setSunset);
		  values.put("moonrise", setMoonrise);
		  values.put("moonset", setMoonset);
		  values.put("moon_phase", setMoonphase);
		  values.put("moon_phase_text", setMoonphase_Text);
		  values.put("sky_code_day", setSkyCode_Day2);
		  values.put("sky_code_night", setSkyCode_Night);
		  values.put("precip_chance_day", setPrecipChance_Day);
		  values.put("precip_chance_night", setPrecipChance_Night);
		  values.put("icon_code_day", setIcon_Day2);
		  values.put("icon_code_night", setIcon_Night);
		  values.put("sky_text_day", setSkyText_Day2);
		  values.put("sky_text_night", setSkyText_Night);
		  values.put("rh_night", setRH_Night);
		  values.put("wind_speed_mph_night", setWindSpeed_MPH_Night);
		  values.put("wind_speed_km_night", setWindSpeed_KM_Night);
		  values.put("wind_speed_kn_night", setWindSpeed_KN_Night);
		  values.put("wind_deg_night", setWindDeg_Night);
		  values.put("wind_dir_night", setWindDir_Night);
		  values.put("phrase_day_c", setPhraseDay_C);
		  values.put("phrase_night_c", setPhraseNight_C);
		  // setSnowDepth is stored in snow_amount_in and setSnowDepthCM in snow_amount_cm; there
		  // is no snow_depth column in this table.
		  values.put("snow_amount_in", setSnowDepth); 
		  values.put("snow_amount_cm", setSnowDepthCM);
		  
		  long insertId = database.insert("daily", null,
			        values);
		  Cursor cursor = database.query("daily",
			        allWXDaily, "id = " + insertId, null,
			        null, null, null);
			    cursor.moveToFirst();

			    cursor.close(); 
	  }
	  
	  /**
	   * Clears daily forecasts for every location.
	   */
	  public void deleteAllWeatherDaily() {
		  database.delete("daily", null, null);
	  }

	  /**
	   * Removes only the daily rows whose zip equals id, leaving other locations' forecasts in
	   * place.
	   */
	  public void deleteWeatherDaily(String id) {
		  database.delete("daily", "zip = ?", new String[] { String.valueOf(id) });
	  }
	  
	  /**
	   * Builds one inner list per currents row, in currents scan order, by reading that row's zip
	   * at index 1 and fetching the daily rows with that zip. With currents zips A and B, the
	   * result is [daily rows of A, daily rows of B].
	   */
	  public List<List<WXDaily>> getWxDaily() {
		    List<List<WXDaily>> daily = new ArrayList<List<WXDaily>>();
		    
		    Cursor cursor = database.query("currents", allWXCurrents, null, null, null, null, null);

		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	// A zip with no daily rows still adds an empty inner list, so the outer list's
		    	// size always equals the number of currents rows. Two currents rows with one zip
		    	// add the same rows twice.
		    	List<WXDaily> item = getWXDailyByZip(cursor.getString(1));
		    	daily.add(item);
			      cursor.moveToNext();
			}
			
			cursor.close();
			return daily;
	  }
	  
	  /**
	   * Sorting by id ASC returns the days in insertion order, so callers receive them in the
	   * order createWeatherDaily was called for that zip.
	   */
	  public List<WXDaily> getWXDailyByZip(String locid) {
		    List<WXDaily> currents = new ArrayList<WXDaily>();
		    
		    Cursor cursor = database.query("daily", allWXDaily, "zip = ?", new String[] { String.valueOf(locid) }, null, null, "id ASC");
		    
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	WXDaily item = cursorToWXDaily(cursor);
		    	currents.add(item);
			      cursor.moveToNext();
			}
			
			cursor.close();
			return currents;
	  }

	  /**
	   * Copies the 49 allWXDaily columns by index. The _c columns at 45 and 46 hold the alternate
	   * day and night phrases.
	   */
	  private WXDaily cursorToWXDaily(Cursor cursor) {
		  	WXDaily item = new WXDaily();
		  
		  	item.setId(cursor.getLong(0));
		  	item.set_zip(cursor.getString(1));
		  	item.set_day_name(cursor.getString(2));
		  	item.set_temp_high(cursor.getString(3));
		  	item.set_temp_highC(cursor.getString(4));
		  	item.set_temp_low(cursor.getString(5));
		  	item.set_temp_lowC(cursor.getString(6));
		  	item.set_short_phrase(cursor.getString(7));
		  	item.set_phrase_day(cursor.getString(8));
		  	item.set_phrase_night(cursor.getString(9));
		  	item.set_icon_code(cursor.getString(10));
		  	item.set_sky_code(cursor.getString(11));
		  	item.set_sky_text(cursor.getString(12));
		  	item.set_precip_chance(cursor.getString(13));
		  	item.set_snow_chance(cursor.getString(14));
		  	item.set_rh(cursor.getString(15));
		  	item.set_wind_speed_mph(cursor.getString(16));
		  	item.set_wind_speed_km(cursor.getString(17));
		  	item.set_wind_speed_kn(cursor.getString(18));
		  	item.set_wind_deg(cursor.getString(19));
		  	item.set_wind_dir(cursor.getString(20));
		  	item.set_cloud_coverage(cursor.getString(21));
		  	item.set_uv_index(cursor.getString(22));
		  	item.set_uv_description(cursor.getString(23));
		  	item.set_uv_warn(cursor.getString(24));
		  	item.set_sunrise(cursor.getString(25));
		  	item.set_sunset(cursor.getString(26));
		  	item.set_moonrise(cursor.getString(27));
		  	item.set_moonset(cursor.getString(28));
		  	item.set_moon_phase(cursor.getString(29));
		  	item.set_moon_phase_text(cursor.getString(30));
		  	item.set_sky_code_day(cursor.getString(31));
		  	item.set_sky_code_night(cursor.getString(32));
		  	item.set_precip_chance_day(cursor.getString(33));
		  	item.set_precip_chance_night(cursor.getString(34));
		  	item.set_icon_code_day(cursor.getString(35));
		  	item.set_icon_code_night(cursor.getString(36));
		  	item.set_sky_text_day(cursor.getString(37));
		  	item.set_sky_text_night(cursor.getString(38));
		  	item.set_rh_night(cursor.getString(39));
		  	item.set_wind_speed_mph_night(cursor.getString(40));
		  	item.set_wind_speed_km_night(cursor.getString(41));
		  	item.set_wind_speed_kn_night(cursor.getString(42));
		  	item.set_wind_deg_night(cursor.getString(43));
		  	item.set_wind_dir_night(cursor.getString(44));
		  	item.set_phrase_dayC(cursor.getString(45));
		  	item.set_phrase_nightC(cursor.getString(46));
		  	item.set_snow_amount_in(cursor.getString(47));
		  	item.set_snow_amount_cm(cursor.getString(48));
		  	
		  	return item;
	  }
	  
	  /**
	   * Inserts one hourly forecast row keyed by zip. setVisibility goes into visibility_mi and
	   * setVisibilityC into visibility_km.
	   */
	  public void createWeatherHourly(String setLocID, String setValidDate_UTC, String setValidDate_Local, String setTemp,
		        String setTempC, String setSkyCode, String setSkyCodeExt, String setIcon_Code,
		        String setSkyLong, String setSkyMedium, String setSkyShort, String setPrecipChance,
		        String setSnowChance, String setRH, String setWindSpeed_MPH, String setWindSpeed_KM,
		        String setWindSpeed_KN, String setWindDeg, String setWindDir, String setHeatIndex,
		        String setHeatIndexC, String setWindChill, String setWindChillC, String setVisibility,
		        String setVisibilityC, String setCloudCoverage, String setDewpoint, String setDewpointC,
		        String setUVIndex, String setUVDescr, String setUVWarn) {
		  
		  ContentValues values = new ContentValues();
		  values.put("zip", setLocID);
		  values.put("valid_date_utc", setValidDate_UTC);
		  values.put("valid_date_local", setValidDate_Local);
		  values.put("temp", setTemp);
		  values.put("temp_c", setTempC);
		  values.put("sky_code", setSkyCode);
		  values.put("sky_code_ext", setSkyCodeExt);
		  values.put("icon_code", setIcon_Code);
		  values.put("sky_long", setSkyLong);
		  values.put("sky_medium", setSkyMedium);
		  values.put("sky_short", setSkyShort);
		  values.put("precip_chance", setPrecipChance);
		  values.put("snow_chance", setSnowChance);
		  values.put("rh", setRH);
		  values.put("wind_speed_mph", setWindSpeed_MPH);
		  values.put("wind_speed_km", setWindSpeed_KM);
		  values.put("wind_speed_kn", setWindSpeed_KN);
		  values.put("wind_deg", setWindDeg);
		  values.put("wind_dir", setWindDir);
		  values.put("heat_index", setHeatIndex);
		  values.put("heat_index_c", setHeatIndexC);
		  values.put("wind_chill", setWindChill);
		  values.put("wind_chill_c", setWindChillC);
		  values.put("visibility_mi", setVisibility);
		  values.put("visibility_km", setVisibilityC);
		  values.put("cloud_coverage", setCloudCoverage);
		  values.put("dewpoint", setDewpoint);
		  values.put("dewpoint_c", setDewpointC);
		  values.put("uv_index", setUVIndex);
		  values.put("uv_description", setUVDescr);
		  values.put("uv_warn", setUVWarn);
		  
		  long insertId = database.insert("hourly", null,
			        values);
		  Cursor cursor = database.query("hourly",
			        allWXHourly, "id = " + insertId, null,
			        null, null, null);
			    cursor.moveToFirst();

			    cursor.close(); 
	  }
	  
	  /**
	   * Clears hourly forecasts for every location.
	   */
	  public void deleteAllWeatherHourly() {
		  database.delete("hourly", null, null);
	  }

	  /**
	   * Removes only the hourly rows whose zip equals id.
	   */
	  public void deleteWeatherHourly(String id) {
		  database.delete("hourly", "zip = ?", new String[] { String.valueOf(id) });
	  }
	  

	  /**
	   * Works like getWxDaily over the hourly table: one inner list per currents row, found by the
	   * zip at index 1, empty when that zip has no hourly rows.
	   */
	  public List<List<WXHourly>> getWxHourly() {
		    List<List<WXHourly>> daily = new ArrayList<List<WXHourly>>();
		    
		    Cursor cursor = database.query("currents", allWXCurrents, null, null, null, null, null);

		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	List<WXHourly> item = getWXHourlyByZip(cursor.getString(1));
		    	daily.add(item);
			      cursor.moveToNext();
			}
			
			cursor.close();
			return daily;
	  }
	  
	  /**
	   * Sorting by id ASC keeps the hours in the order they were inserted for that zip.
	   */
	  public List<WXHourly> getWXHourlyByZip(String locid) {
		    List<WXHourly> currents = new ArrayList<WXHourly>();
		    
		    Cursor cursor = database.query("hourly", allWXHourly, "zip = ?", new String[] { String.valueOf(locid) }, null, null, "id ASC");
		    
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	WXHourly item = cursorToWXHourly(cursor);
		    	currents.add(item);
			      cursor.moveToNext();
			}
			
			cursor.close();
			return currents;
	  }

	  /**
	   * Copies the 32 allWXHourly columns by index, from id at 0 to uv_warn at 31.
	   */
	  private WXHourly cursorToWXHourly(Cursor cursor) {
		  	WXHourly item = new WXHourly();
		  
		  	item.setId(cursor.getLong(0));
		  	item.set_zip(cursor.getString(1));
		  	item.set_valid_date_utc(cursor.getString(2));
		  	item.set_valid_date_local(cursor.getString(3));
		  	item.set_temp(cursor.getString(4));
		  	item.set_tempC(cursor.getString(5));
		  	item.set_sky_code(cursor.getString(6));
		  	item.set_sky_code_ext(cursor.getString(7));
		  	item.set_icon_code(cursor.getString(8));
		  	item.set_sky_long(cursor.getString(9));
		  	item.set_sky_medium(cursor.getString(10));
		  	item.set_sky_short(cursor.getString(11));
		  	item.set_precip_chance(cursor.getString(12));
		  	item.set_snow_chance(cursor.getString(13));
		  	item.set_rh(cursor.getString(14));
			item.set_wind_speed_mph(cursor.getString(15));
			item.set_wind_speed_km(cursor.getString(16));
			item.set_wind_speed_kn(cursor.getString(17));
			item.set_wind_deg(cursor.getString(18));
			item.set_wind_dir(cursor.getString(19));
			item.set_heat_index(cursor.getString(20));
			item.set_heat_indexC(cursor.getString(21));
			item.set_wind_chill(cursor.getString(22));
			item.set_wind_chillC(cursor.getString(23));
			item.set_visibility_mi(cursor.getString(24));
			item.set_visibility_km(cursor.getString(25));
			item.set_cloud_coverage(cursor.getString(26));
			item.set_dewpoint(cursor.getString(27));
			item.set_dewpointC(cursor.getString(28));
			item.set_uv_index(cursor.getString(29));
			item.set_uv_description(cursor.getString(30));
			item.set_uv_warn(cursor.getString(31));
		  	
		  	return item;
	  }
	  
	  /**
	   * Inserts one event. The eventLink argument goes into the url column, and time and date are
	   * stored as the text given.
	   */
	  public void createEvent(String eventTitle, String eventLink, String eventLocation, String eventSummary,
			  String eventInformation, String eventTime, String eventDate) {
		  ContentValues values = new ContentValues();
		  values.put("title", eventTitle);
		  values.put("url", eventLink);
		  values.put("location", eventLocation);
		  values.put("summary", eventSummary);
		  values.put("information", eventInformation);
		  values.put("time", eventTime);
		  values.put("date", eventDate);
		  
		  long insertId = database.insert("events", null,
			        values);
		  Cursor cursor = database.query("events",
			        allEvents, "id = " + insertId, null,
			        null, null, null);
			    cursor.moveToFirst(); 

			    cursor.close();
	  }
	  
	  /**
	   * Deletes every event row.
	   */
	  public void deleteAllEvents() {
		  database.delete("events", null, null);
	  }
	  
	  /**
	   * Returns every event in table scan order; no date sorting is applied.
	   */
	  public List<Event> getAllEvents() {
		    List<Event> events = new ArrayList<Event>();
		    
		    Cursor cursor = database.query("events", allEvents, null, null, null, null, null);
		    
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	Event item = cursorToEvent(cursor);
		    	events.add(item);
			      cursor.moveToNext();
			}
			
			cursor.close();
			return events;
	  }
	  
	  /**
	   * Reads an allEvents row; the stored url is passed to setURL.
	   */
	  private Event cursorToEvent(Cursor cursor) {
		  	Event item = new Event();
		  
		  	item.setId(cursor.getLong(0));
		  	item.setTitle(cursor.getString(1));
		  	item.setURL(cursor.getString(2));
		  	item.setLocation(cursor.getString(3));
		  	item.setSummary(cursor.getString(4));
		  	item.setInformation(cursor.getString(5));
		  	item.setTime(cursor.getString(6));
		  	item.setDate(cursor.getString(7));
		  
		  	return item;
	  }
	  
	  /**
	   * Inserts one game row. Scores are stored as text, and league and type are the values the
	   * two score readers filter on.
	   */
	  public void createScore(String this_homename, String this_awayname, String this_homeicon, String this_awayicon,
			  String this_date, String this_homescore, String this_awayscore, String this_status, String this_team_league,
			  String this_type) {
		  ContentValues values = new ContentValues();
		  values.put("home_name", this_homename);
		  values.put("away_name", this_awayname);
		  values.put("home_icon", this_homeicon);
		  values.put("away_icon", this_awayicon);
		  values.put("date", this_date);
		  values.put("home_score", this_homescore);
		  values.put("away_score", this_awayscore);
		  values.put("status", this_status);
		  values.put("league", this_team_league);
		  values.put("type", this_type);
		  
		  long insertId = database.insert("scores", null,
			        values);
		  Cursor cursor = database.query("scores",
			        allScores, "id = " + insertId, null,
			        null, null, null);
			    cursor.moveToFirst(); 

			    cursor.close();
	  }
	  
	  /**
	   * Deletes every score row, for all leagues and types.
	   */
	  public void deleteAllScores() {
		  database.delete("scores", null, null);
	  }
	  
	  /**
	   * Returns the scores whose league equals the given name exactly, in insertion order by id.
	   * The name is quote-doubled because it is pasted into a quoted literal.
	   */
	  public List<Scores> getAllScoresForLeague(String league) {
		  
		  String clean = league.replace("'", "''");
		    List<Scores> score = new ArrayList<Scores>();
		    
		    Cursor cursor = database.query("scores", allScores, "league = '" + clean + "'", null, null, null, "id ASC");
		    
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	Scores item = cursorToScore(cursor);
		    	score.add(item);
			      cursor.moveToNext();
			}
			
			cursor.close();
			return score;
	  }

	  /**
	   * The first argument true makes the query DISTINCT, so each league of the given type appears
	   * once. Rows (type "pro", league "A"), ("pro", "B") and ("pro", "A") give ["A", "B"].
	   */
	  public List<String> getLeaguesFromType(String type) {
		  String clean = type.replace("'", "''");
		  List<String> items = new ArrayList<String>();
		  // The one-column projection means index 0 below is the league value.
		  String[] id = { "league" };
		  
		  Cursor cursor = database.query(true, "scores", id, "type = '" + clean + "'", null, null, null, "id ASC", null);
		  cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    		items.add(cursor.getString(0));
		    		
		      cursor.moveToNext();
		    }
		    // Make sure to close the cursor
		    cursor.close();
		    return items;
	  }
	  
	  /**
	   * Reads an allScores row, with league at 9 and type at 10.
	   */
	  private Scores cursorToScore(Cursor cursor) {
		  	Scores item = new Scores();
		  
		  	item.setId(cursor.getLong(0));
		  	item.setHomeName(cursor.getString(1));
		  	item.setAwayName(cursor.getString(2));
		  	item.setHomeIcon(cursor.getString(3));
		  	item.setAwayIcon(cursor.getString(4));
		  	item.setDate(cursor.getString(5));
		  	item.setHomeScore(cursor.getString(6));
		  	item.setAwayScore(cursor.getString(7));
		  	item.setStatus(cursor.getString(8));
		  	item.setLeague(cursor.getString(9));
		  	item.setType(cursor.getString(10));
		  
		  	return item;
	  }
	  
	  
	  /**
	   * Inserts one banner. The start and end dates, times and days are stored as text exactly as
	   * given; nothing here parses or checks them.
	   */
	  public void createBanner(String cid, String image, String image2x, String image_land, String image_land2x, String link, 
			  String module, String type, String startDate, String endDate, String startTime, String endTime, String days) { 
		  ContentValues values = new ContentValues();
		  values.put("cid", cid);
		  values.put("image", image);
		  values.put("image2x", image2x);
		  values.put("image_land", image_land);
		  values.put("image_land2x", image_land2x);
		  values.put("link", link);
		  values.put("module", module);
		  values.put("type", type);
		  values.put("startDate", startDate);
		  values.put("endDate", endDate);
		  values.put("startTime", startTime);
		  values.put("endTime", endTime);
		  values.put("days", days);
		  
		  long insertId = database.insert("banners", null,
			        values);
		  Cursor cursor = database.query("banners",
			        allBanners, "id = " + insertId, null,
			        null, null, null);
			    cursor.moveToFirst(); 

			    cursor.close();
	  }
	  
	  /**
	   * Deletes every banner row.
	   */
	  public void deleteAllBanners() {
		  database.delete("banners", null, null);
	  }
	  
	  /**
	   * Returns every banner in table scan order. Filtering by schedule or module is left to the
	   * caller.
	   */
	  public List<Banner> getAllBanners() {
		    List<Banner> banners = new ArrayList<Banner>();
		    
		    Cursor cursor = database.query("banners", allBanners, null, null, null, null, null);
		    
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	Banner item = cursorToBanner(cursor);
		    	banners.add(item);
			      cursor.moveToNext();
			}
			
			cursor.close();
			return banners;
	  }
	  
	  /**
	   * Reads an allBanners row: the two portrait images at 2 and 3, then the two landscape images
	   * at 4 and 5.
	   */
	  private Banner cursorToBanner(Cursor cursor) {
		  	Banner item = new Banner();
		  
		  	item.setId(cursor.getLong(0));
		  	item.setCid(cursor.getString(1));
		  	item.setImage(cursor.getString(2));
		  	item.setImage2x(cursor.getString(3));
		  	item.setImageLand(cursor.getString(4));
		  	item.setImageLand2x(cursor.getString(5));		  	
		  	item.setLink(cursor.getString(6));
		  	item.setModule(cursor.getString(7));
		  	item.setType(cursor.getString(8));
		  	item.setStartDate(cursor.getString(9));
		  	item.setEndDate(cursor.getString(10));
		  	item.setStartTime(cursor.getString(11));
		  	item.setEndTime(cursor.getString(12));
		  	item.setDays(cursor.getString(13));
		  
		  	return item;
	  }
	  
	  /**
	   * Inserts one recipe row. Unlike news, placement is stored as the text given, without
	   * conversion to a number.
	   */
	  public void createRecipe(String recipe_author, String recipe_date, String recipe_directions, 
			  String recipe_slideshow, String recipe_videos, String recipe_image, String recipe_ingredients,
			  String recipe_link, String recipe_path, String recipe_placement, String recipe_rid, 
			  String recipe_summary, String recipe_thumbnail, String recipe_title) { 
		  ContentValues values = new ContentValues();
		  values.put("author", recipe_author);
		  values.put("date", recipe_date);
		  values.put("directions", recipe_directions);
		  values.put("slideshow", recipe_slideshow);
		  values.put("videos", recipe_videos);
		  values.put("image", recipe_image);
		  values.put("ingredients", recipe_ingredients);
		  values.put("link", recipe_link);
		  values.put("path", recipe_path);
		  values.put("placement", recipe_placement);
		  values.put("rid", recipe_rid);
		  values.put("summary", recipe_summary);
		  values.put("thumbnail", recipe_thumbnail);
		  values.put("title", recipe_title);
		  
		  long insertId = database.insert("recipes", null,
			        values);
		  Cursor cursor = database.query("recipes",
			        allRecipes, "id = " + insertId, null,
			        null, null, null);
			    cursor.moveToFirst(); 

			    cursor.close();
	  }
	  
	  /**
	   * Deletes every recipe row.
	   */
	  public void deleteAllRecipes() {
		  database.delete("recipes", null, null);
	  }
	  
	  /**
	   * Returns every recipe in table scan order, not sorted by placement.
	   */
	  public List<Recipe> getAllRecipes() {
		  List<Recipe> recipes = new ArrayList<Recipe>();
		    
		    Cursor cursor = database.query("recipes", allRecipes, null, null, null, null, null);
		    
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	Recipe item = cursorToRecipe(cursor);
		    	recipes.add(item);
			      cursor.moveToNext();
			}
			
			cursor.close();
			return recipes;
	  }
	  
	  /**
	   * Returns the recipes whose rid equals id, ordered by the placement column. rid is a
	   * separate column from the database-assigned id.
	   */
	  public List<Recipe> getRecipeById(String id) {
		    List<Recipe> newsarticles = new ArrayList<Recipe>();

		    Cursor cursor = database.query("recipes", allRecipes,
		        "rid = ?", new String[] { String.valueOf(id) }, null, null, "placement ASC");

		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	Recipe news = cursorToRecipe(cursor);
		    	newsarticles.add(news);
		      cursor.moveToNext();
		    }
		    // Make sure to close the cursor
		    cursor.close();
		    return newsarticles;
	  }
	  
	  /**
	   * The slideshow and videos columns at 4 and 5 are passed to setHasSlideShow and setHasVideo.
	   */
	  private Recipe cursorToRecipe(Cursor cursor) {
		  	Recipe item = new Recipe();
		  
		  	item.setId(cursor.getLong(0));
		  	item.setAuthor(cursor.getString(1));
		  	item.setDate(cursor.getString(2));
		  	item.setDirections(cursor.getString(3));
		  	item.setHasSlideShow(cursor.getString(4));
		  	item.setHasVideo(cursor.getString(5));
		  	item.setImage(cursor.getString(6));
		  	item.setIngredients(cursor.getString(7));
		  	item.setLink(cursor.getString(8));
		  	item.setPath(cursor.getString(9));
		  	item.setPlacement(cursor.getString(10));
		  	item.setRID(cursor.getString(11));
		  	item.setSummary(cursor.getString(12));
		  	item.setThumbnail(cursor.getString(13));
		  	item.setTitle(cursor.getString(14));
		  
		  	return item;
	  }
	  
	  /**
	   * Inserts one feature image for the story named by storyID. shortcap is stored in the
	   * short_caption column.
	   */
	  public void addFeatureImage (String storyID, String url, String title, String caption, String shortcap, String credit) {
		  ContentValues values = new ContentValues();
		  values.put("sid", storyID);
		  values.put("url", url);
		  values.put("title", title);
		  values.put("caption", caption);
		  values.put("short_caption", shortcap);
		  values.put("credit", credit);
		  long insertId = database.insert("featureimages", null,
			        values);
		  Cursor cursor = database.query("featureimages", allFeatureImages, "id = " + insertId, null,
			        null, null, null);
			    cursor.moveToFirst();

			    cursor.close();
	  }
	  
	  /**
	   * Deletes every feature-image row for all stories.
	   */
	  public void deleteFeatureImages() {
		  database.delete("featureimages", null, null);
	  }
	  
	  /**
	   * Returns the feature images whose sid equals articleID, in table scan order.
	   */
	  public List<FeatureImage> getFeatureImages(String articleID) {
		    List<FeatureImage> features = new ArrayList<FeatureImage>();

		    Cursor cursor = database.query("featureimages", allFeatureImages,
		        "sid = ?", new String[] { String.valueOf(articleID) }, null, null, null);

		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	FeatureImage img = cursorToFeatureImage(cursor);
		    	features.add(img);
		      cursor.moveToNext();
		    }
		    // Make sure to close the cursor
		    cursor.close();
		    return features;
	  }
	  
	  /**
	   * Reads an allFeatureImages row, id at 0 through credit at 6.
	   */
	  private FeatureImage cursorToFeatureImage(Cursor cursor) {
		  	FeatureImage feature = new FeatureImage();
		  	feature.setId(cursor.getLong(0));
		  	feature.setStoryID(cursor.getString(1));
		  	feature.setURL(cursor.getString(2));
		  	feature.setTitle(cursor.getString(3));
		  	feature.setCaption(cursor.getString(4));
		  	feature.setShortCaption(cursor.getString(5));
		  	feature.setCredit(cursor.getString(6));
		  	
		  	return feature;
	  }
	  
	  /**
	   * Inserts one saved location. isGPS should be the text "true" or "false", because the
	   * location readers and deleteCurrentLocation match those exact strings.
	   */
	  public void addLocation(String pid, String name, String zip, String isGPS) {
		  ContentValues values = new ContentValues();
		  values.put("pid", pid);
		  values.put("name", name);
		  values.put("zipcode", zip);
		  values.put("isgps", isGPS);
		  
		  long insertId = database.insert("locations", null,
			        values);
		  Cursor cursor = database.query("locations",
			        allLocations, "id = " + insertId, null,
			        null, null, null);
			    cursor.moveToFirst();

			    cursor.close();
	  }	  
	  
	  /**
	   * Removes every location row whose zipcode equals zip. The matching weather rows are left
	   * alone; they are removed through deleteWeather and its daily and hourly counterparts.
	   */
	  public void deleteLocationByZip(String zip) {
		  database.delete("locations", "zipcode = ?", new String[] { String.valueOf(zip) });
	  } 
	  
	  /**
	   * Removes rows whose isgps is exactly 'true'. Rows stored with "TRUE" or any other text are
	   * kept.
	   */
	  public void deleteCurrentLocation() {
		  database.delete("locations", "isgps = 'true'", null);
	  }
	  
	  /**
	   * Returns the 'true' isgps rows first, then the 'false' rows. Rows with A(false), B(true),
	   * C(false) come back as [B, A, C], and a row with any other isgps text is left out.
	   */
	  public List<Locations> getAllLocations() {
		    List<Locations> locations = new ArrayList<Locations>();
		    Cursor cursorGPS = database.query("locations", allLocations, "isgps = 'true'", null, null, null, null);
		    cursorGPS.moveToFirst();
		    while (!cursorGPS.isAfterLast()) {
		    	Locations item = cursorToLocation(cursorGPS);
		      locations.add(item);
		      cursorGPS.moveToNext();
		    }
		    cursorGPS.close();
		    
		    Cursor cursor = database.query("locations", allLocations, "isgps = 'false'", null, null, null, null);
		    cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	Locations item = cursorToLocation(cursor);
		      locations.add(item);
		      cursor.moveToNext();
		    }
		    cursor.close();
		    
		    return locations;
	  }

	  /**
	   * Reads an allLocations row; pid at index 1 is passed to setPlaceID.
	   */
	  private Locations cursorToLocation(Cursor cursor) {
		  Locations location = new Locations();
		  location.setId(cursor.getLong(0));
		  location.setPlaceID(cursor.getString(1));
		  location.setName(cursor.getString(2));
		  location.setZip(cursor.getString(3));
		  location.setIsGPS(cursor.getString(4));
		  
		  return location;
	  }
	  
	  /**
	   * Inserts one notification. alertTitle is stored in title and storyTitle in st, so the
	   * argument order differs from the column order in notificationsColumns.
	   */
	  public void createNotifications(String category, String date, String alertText, String alertTitle,
			  String sid, String storyTitle, String module, String viewed) {
		  	ContentValues values = new ContentValues();
		    values.put("category", category);
		    values.put("date", date);
		    values.put("alertText", alertText);
		    values.put("title", alertTitle);
		    values.put("module", module);
		    values.put("sid", sid);
		    values.put("st", storyTitle);
		    values.put("viewed", viewed);
		    
		    long insertId = database.insert("notifications", null,
			        values);
		    Cursor cursor = database.query("notifications",
			      notificationsColumns, "id = " + insertId, null,
			      null, null, null); 
		    
		    cursor.moveToFirst();
		    cursor.close();
	  }
	  
	  /**
	   * Deletes every notification row.
	   */
	  public void deleteAllNotifications() {
		  database.delete("notifications", null, null);
	  }
	  
	  /**
	   * Sets viewed to "true" only on rows whose viewed text is exactly 'false'. Rows holding any
	   * other value are not changed.
	   */
	  public void updateAllNotificationViewedStatus() {
		  ContentValues vals = new ContentValues(); 
		  
		  vals.put("viewed", "true");
		  
		  database.update("notifications", vals, "viewed='false'", null);
	  }
	  
	  /**
	   * Marks as viewed every notification whose alertText equals identifier. Two notifications
	   * with the same text are both marked.
	   */
	  public void updateNotificationViewedStatus(String identifier) {
		  ContentValues vals = new ContentValues(); 
		  
		  vals.put("viewed", "true");
		  
		  database.update("notifications", vals, "alertText = ?", new String[] { String.valueOf(identifier) });
	  }
	  
	  /**
	   * Returns all notifications sorted by the date column in descending order.
	   */
	  public List<Notification> getAllNotifications() {
		  	List<Notification> notifications = new ArrayList<Notification>();
		  
		  	Cursor cursor = database.query("notifications", notificationsColumns, null, null, null, null, "date DESC");
		  	
		  	cursor.moveToFirst();
		    while (!cursor.isAfterLast()) {
		    	Notification noti = cursorToNotification(cursor);
		    	notifications.add(noti);
		    	cursor.moveToNext();
		    }
		    
		    cursor.close();
		    return notifications;
	  }
	  
	  /**
	   * Reads a notificationsColumns row: alertText at 3, title at 4, module at 5, sid at 6, st at
	   * 7 and viewed at 8.
	   */
	  private Notification cursorToNotification(Cursor cursor) {
		  	Notification noti = new Notification();
		  
		  	noti.setId(cursor.getLong(0));
		  	noti.setAlertCategory(cursor.getString(1));
		  	noti.setAlertDate(cursor.getString(2));
		  	noti.setAlertText(cursor.getString(3));
		  	noti.setAlertTitle(cursor.getString(4));
		  	noti.setAppModule(cursor.getString(5));
		  	noti.setStoryID(cursor.getString(6));
		  	noti.setStoryTitle(cursor.getString(7));
		  	noti.setViewed(cursor.getString(8));
		  
		  	return noti;
	  }
}

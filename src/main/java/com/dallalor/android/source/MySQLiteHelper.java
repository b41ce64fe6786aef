/*
 * Defines the app's local SQLite schema: a helper that names every table and column, builds one
 * create statement per table, and opens a database file whose name comes from a string resource.
 * Other code reads the public name constants to build queries, so table and column names live in
 * one place. When SQLiteOpenHelper finds no database, onCreate builds all eighteen tables. When
 * the stored version is lower than DATABASE_VERSION, onUpgrade drops every table and calls
 * onCreate again, so cached rows do not survive a schema change. The tables declare no foreign
 * keys, and their rows are linked only by shared string columns such as sid.
 */
package com.dallalor.android.source;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Locale;

/**
 * Holds no instance state beyond what SQLiteOpenHelper keeps, so callers share one schema through
 * the static constants and get databases from the inherited getReadableDatabase and
 * getWritableDatabase.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

	/**
	 * Table names double as the targets of the DROP statements in onUpgrade, so renaming one here
	 * changes both the create and the drop in step.
	 */
	public static final String TABLE_NAME = "setup";
	/**
	 * The home screen table has the same shape as the setup table, except that it has an image
	 * column and no container column.
	 */
	public static final String HOME_TABLE_NAME = "homescreen";
	public static final String NEWS_TABLE_NAME = "news";
	public static final String WXCURRENTS_TABLE_NAME = "currents";
	public static final String WXDAILY_TABLE_NAME = "daily";
	public static final String WXHOURLY_TABLE_NAME = "hourly";
	public static final String SLIDESHOW_TABLE_NAME = "slideshow";
	public static final String VIDEO_TABLE_NAME = "videos";
	public static final String DOCS_TABLE_NAME = "documents";
	public static final String RELATED_TABLE_NAME = "related";
	public static final String LINKS_TABLE_NAME = "links";
	public static final String EVENT_TABLE_NAME = "events";
	public static final String SCORES_TABLE_NAME = "scores";
	public static final String BANNERS_TABLE_NAME = "banners";
	public static final String RECIPES_TABLE_NAME = "recipes";
	public static final String FEATURES_TABLE_NAME = "featureimages";
	public static final String LOCATIONS_TABLE_NAME = "locations";
	public static final String NOTIFICATIONS_TABLE_NAME = "notifications";
	
	/**
	 * Every create statement below starts with this column as an integer primary key
	 * autoincrement, so each table gets its own row id that SQLite assigns and never reuses.
	 */
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DATA = "data";
	public static final String COLUMN_EXTRA = "extra";
	public static final String COLUMN_ACTION = "action";
	public static final String COLUMN_CONTAINER = "container";
	public static final String COLUMN_ADZONE = "adzone";
	
	/**
	 * These carry the same strings as the matching COLUMN_ constants, so either set of names
	 * addresses the same SQL columns in the home screen table.
	 */
	public static final String HOME_COLUMN_IMAGE = "image";
	public static final String HOME_COLUMN_TITLE = "title";
	public static final String HOME_COLUMN_DATA = "data";
	public static final String HOME_COLUMN_EXTRA = "extra";
	public static final String HOME_COLUMN_ACTION = "action";
	public static final String HOME_COLUMN_ADZONE = "adzone";
	
	/**
	 * The value sid also appears in the slideshow, videos, documents, related, links,
	 * featureimages and notifications tables; no constraint ties those rows to a news row, so
	 * keeping them consistent is left to the code that writes them.
	 */
	public static final String NEWS_STORY_ID = "sid";
	public static final String NEWS_TEXT = "article";
	public static final String NEWS_LINK = "link";
	public static final String NEWS_SUMMARY = "summary";
	public static final String NEWS_DATE = "date";
	public static final String NEWS_PLACEMENT = "placement";
	public static final String NEWS_AUTHOR = "author";
	public static final String NEWS_THUMBNAIL = "thumbnail";
	/**
	 * Nullable in the news table, unlike most other news columns, so readers must allow for a null
	 * image.
	 */
	public static final String NEWS_ARTICLE_IMAGE = "image";
	public static final String NEWS_GADDRESS = "gaddress";
	public static final String NEWS_PATH = "path";
	/**
	 * The hasX and isX flags are declared as text, not integers, so a query must compare against
	 * the exact string the writer stored.
	 */
	public static final String NEWS_HAS_SLIDESHOW = "hasslideshow";
	public static final String NEWS_HAS_VIDEO = "hasvideo";
	public static final String NEWS_IS_BREAKING = "isbreaking";
	public static final String NEWS_SHORT_CAPTION = "shortcaption";
	public static final String NEWS_HAS_DOCS = "hasdocs";
	public static final String NEWS_HAS_RELATED = "hasrelated";
	public static final String NEWS_HAS_LINKS = "haslinks";
	public static final String NEWS_SHOW_COMMENTS = "showcomments";
	public static final String NEWS_HAS_FEATURE_IMAGES = "hasfeatureimages";
	public static final String NEWS_SIDEBAR = "sidebar";
	public static final String NEWS_EMBEDDED_HTML = "embeddedhtml";
	public static final String NEWS_IS_NATIVE = "isnative";
	public static final String NEWS_TITLE = "title";
	
	/**
	 * Weather readings come in pairs, a plain column and a _c column, and both are created as
	 * nullable text, so missing values from a feed can be stored as null.
	 */
	public static final String WXCURRENTS_ZIP = "zip";
	public static final String WXCURRENTS_UPDATED = "updated";
	public static final String WXCURRENTS_LOCATION = "location";
	public static final String WXCURRENTS_TEMPERATURE = "temperature";
	public static final String WXCURRENTS_TEMPERATURE_C = "temperature_c";
	public static final String WXCURRENTS_DEWPOINT = "dewpoint";
	public static final String WXCURRENTS_DEWPOINT_C = "dewpoint_c";
	public static final String WXCURRENTS_RH = "rh";
	public static final String WXCURRENTS_WIND_DIR = "wind_dir";
	public static final String WXCURRENTS_WIND_SPEED = "wind_speed";
	public static final String WXCURRENTS_WIND_DEG = "wind_deg";
	public static final String WXCURRENTS_WIND_GUSTS = "wind_gusts";
	public static final String WXCURRENTS_PRESSURE = "pressure";
	public static final String WXCURRENTS_WEATHER = "weather";
	public static final String WXCURRENTS_SKY = "sky";
	public static final String WXCURRENTS_ICON_CODE = "icon_code";
	public static final String WXCURRENTS_CEILING = "ceiling";
	public static final String WXCURRENTS_VISIBILITY = "visibility";
	public static final String WXCURRENTS_HEAT_INDEX = "heat_index";
	public static final String WXCURRENTS_HEAT_INDEX_C = "heat_index_c";
	public static final String WXCURRENTS_WIND_CHILL = "wind_chill";
	public static final String WXCURRENTS_WIND_CHILL_C = "wind_chill_c";
	public static final String WXCURRENTS_FEELS_LIKE = "feels_like";
	public static final String WXCURRENTS_FEELS_LIKE_C = "feels_like_c";
	public static final String WXCURRENTS_SNOW_DEPTH = "snow_depth";
	/**
	 * The six and twenty-four hour max, min and precip columns follow the constant order here but
	 * are created in the interleaved order the create string lists.
	 */
	public static final String WXCURRENTS_SIX_MAX = "six_hour_max";
	public static final String WXCURRENTS_TWENTY_FOUR_MAX = "twenty_four_hour_max";
	public static final String WXCURRENTS_SIX_MIN = "six_hour_min";
	public static final String WXCURRENTS_TWENTY_FOUR_MIN = "twenty_four_hour_min";
	public static final String WXCURRENTS_SIX_PRECIP = "six_hour_precip";
	public static final String WXCURRENTS_TWENTY_FOUR_PRECIP = "twenty_four_hour_precip";
	public static final String WXCURRENTS_TEMP_TREND = "temp_trend";
	
	/**
	 * Both the UTC and the local timestamps are stored as text, so any ordering by time depends on
	 * the stored format and not on a date type.
	 */
	public static final String WXHOURLY_DATE_UTC = "valid_date_utc";
	public static final String WXHOURLY_DATE_LOCAL = "valid_date_local";
	public static final String WXHOURLY_TEMP = "temp";
	public static final String WXHOURLY_TEMP_C = "temp_c";
	public static final String WXHOURLY_SKY_CODE = "sky_code";
	public static final String WXHOURLY_SKY_CODE_EXT = "sky_code_ext";
	public static final String WXHOURLY_ICON_CODE = "icon_code";
	public static final String WXHOURLY_SKY_LONG = "sky_long";
	public static final String WXHOURLY_SKY_MEDIUM = "sky_medium";
	public static final String WXHOURLY_SKY_SHORT = "sky_short";
	public static final String WXHOURLY_PRECIP_CHANCE = "precip_chance";
	public static final String WXHOURLY_SNOW_CHANCE = "snow_chance";
	public static final String WXHOURLY_RH = "rh";
	public static final String WXHOURLY_WIND_SPEED_MPH = "wind_speed_mph";
	public static final String WXHOURLY_WIND_SPEED_KM = "wind_speed_km";
	public static final String WXHOURLY_WIND_SPEED_KN = "wind_speed_kn";
	public static final String WXHOURLY_WIND_DEG = "wind_deg";
	public static final String WXHOURLY_WIND_DIR = "wind_dir";
	public static final String WXHOURLY_HEAT_INDEX = "heat_index";
	public static final String WXHOURLY_HEAT_INDEX_C = "heat_index_c";
	public static final String WXHOURLY_WIND_CHILL = "wind_chill";
	public static final String WXHOURLY_WIND_CHILL_C = "wind_chill_c";
	public static final String WXHOURLY_VISIBILITY_MI = "visibility_mi";
	public static final String WXHOURLY_VISIBILITY_KM = "visibility_km";
	public static final String WXHOURLY_CLOUD_COVERAGE = "cloud_coverage";
	public static final String WXHOURLY_DEWPOINT = "dewpoint";
	public static final String WXHOURLY_DEWPOINT_C = "dewpoint_c";
	public static final String WXHOURLY_UV_INDEX = "uv_index";
	public static final String WXHOURLY_UV_DESCRIPTION = "uv_description";
	public static final String WXHOURLY_UV_WARN = "uv_warn";
	public static final String WXHOURLY_ZIP = "zip";
	
	/**
	 * The daily table shares the zip column name with the currents and hourly tables, which lets
	 * the same zip string select rows from all three.
	 */
	public static final String WXDAILY_ZIP = "zip";
	public static final String WXDAILY_DAY_NAME = "day_name";
	public static final String WXDAILY_TEMP_HIGH = "temp_high";
	public static final String WXDAILY_TEMP_HIGH_C = "temp_high_c";
	public static final String WXDAILY_TEMP_LOW = "temp_low";
	public static final String WXDAILY_TEMP_LOW_C = "temp_low_c";
	public static final String WXDAILY_SHORT_PHRASE = "short_phrase";
	public static final String WXDAILY_PHRASE_DAY = "phrase_day";
	/**
	 * The two phrase _c columns are created near the end of the daily table, after the night wind
	 * columns, not next to their plain phrase columns.
	 */
	public static final String WXDAILY_PHRASE_DAY_C = "phrase_day_c";
	public static final String WXDAILY_PHRASE_NIGHT = "phrase_night";
	public static final String WXDAILY_PHRASE_NIGHT_C = "phrase_night_c";
	public static final String WXDAILY_ICON_CODE = "icon_code";
	public static final String WXDAILY_SKY_CODE = "sky_code";
	public static final String WXDAILY_SKY_TEXT = "sky_text";
	public static final String WXDAILY_PRECIP_CHANCE = "precip_chance";
	public static final String WXDAILY_SNOW_CHANCE = "snow_chance";
	public static final String WXDAILY_RH = "rh";
	public static final String WXDAILY_WIND_SPEED_MPH = "wind_speed_mph";
	public static final String WXDAILY_WIND_SPEED_KM = "wind_speed_km";
	public static final String WXDAILY_WIND_SPEED_KN = "wind_speed_kn";
	public static final String WXDAILY_WIND_DEG = "wind_deg";
	public static final String WXDAILY_WIND_DIR = "wind_dir";
	public static final String WXDAILY_CLOUD_COVERAGE = "cloud_coverage";
	public static final String WXDAILY_UV_INDEX = "uv_index";
	public static final String WXDAILY_UV_DESCRIPTION = "uv_description";
	public static final String WXDAILY_UV_WARN = "uv_warn";
	public static final String WXDAILY_SUNRISE = "sunrise";
	public static final String WXDAILY_SUNSET = "sunset";
	public static final String WXDAILY_MOONRISE = "moonrise";
	public static final String WXDAILY_MOONSET = "moonset";
	public static final String WXDAILY_MOON_PHASE = "moon_phase";
	public static final String WXDAILY_MOON_PHASE_TEXT = "moon_phase_text";
	public static final String WXDAILY_SKY_CODE_DAY = "sky_code_day";
	public static final String WXDAILY_SKY_CODE_NIGHT = "sky_code_night";
	public static final String WXDAILY_PRECIP_CHANCE_DAY = "precip_chance_day";
	public static final String WXDAILY_PRECIP_CHANCE_NIGHT = "precip_chance_night";
	public static final String WXDAILY_ICON_CODE_DAY = "icon_code_day";
	public static final String WXDAILY_ICON_CODE_NIGHT = "icon_code_night";
	public static final String WXDAILY_SKY_DAY_TEXT = "sky_text_day";
	public static final String WXDAILY_SKY_NIGHT_NIGHT = "sky_text_night";
	public static final String WXDAILY_RH_NIGHT = "rh_night";
	public static final String WXDAILY_WIND_SPEED_MPH_NIGHT = "wind_speed_mph_night";
	public static final String WXDAILY_WIND_SPEED_KM_NIGHT = "wind_speed_km_night";
	public static final String WXDAILY_WIND_SPEED_KN_NIGHT = "wind_speed_kn_night";
	public static final String WXDAILY_WIND_DEG_NIGHT = "wind_deg_night";
	public static final String WXDAILY_WIND_DIR_NIGHT = "wind_dir_night";
	public static final String WXDAILY_SNOW_AMOUNT_IN = "snow_amount_in";
	public static final String WXDAILY_SNOW_AMOUNT_CM = "snow_amount_cm";
	
	/**
	 * Slideshow rows carry the story sid as text, and one story may own many rows, each with its
	 * own autoincrement id.
	 */
	public static final String SLIDESHOW_STORY_ID = "sid";
	public static final String SLIDESHOW_IMAGE_URL = "url";
	public static final String SLIDESHOW_IMAGE_CAPTION = "caption";

	/**
	 * VIDEO_ID is a separate text column; the row's primary key is still the shared id column.
	 */
	public static final String VIDEO_STORY_ID = "sid";
	public static final String VIDEO_ID = "videoid";
	public static final String VIDEO_TITLE = "title";
	public static final String VIDEO_DURATION = "duration";
	public static final String VIDEO_URL_HD = "url_hd";
	public static final String VIDEO_URL_SD = "url_sd";
	public static final String VIDEO_CAPTION_URL = "caption_url";
	public static final String VIDEO_CATEGORY = "category";
	
	/**
	 * The documents, related and links tables share one layout of sid, title and url, all not
	 * null.
	 */
	public static final String DOCS_STORY_ID = "sid";
	public static final String DOCS_DOC_TITLE = "title";
	public static final String DOCS_DOC_URL = "url";
	
	public static final String RELATED_STORY_ID = "sid";
	public static final String RELATED_RELATED_TITLE = "title";
	public static final String RELATED_RELATED_URL = "url";
	
	public static final String LINKS_STORY_ID = "sid";
	public static final String LINKS_LINK_TITLE = "title";
	public static final String LINKS_LINK_URL = "url";

	/**
	 * Only the title, url and date of an event are required; the other event columns may be null.
	 */
	public static final String EVENT_TITLE = "title";
	public static final String EVENT_URL = "url";
	public static final String EVENT_LOCATION = "location";
	public static final String EVENT_SUMMARY = "summary";
	public static final String EVENT_INFORMATION = "information";
	public static final String EVENT_TIME = "time";
	public static final String EVENT_DATE = "date";
	
	/**
	 * SCORES_TYPE is not null while both score columns are nullable, so a row can exist before any
	 * score is known.
	 */
	public static final String SCORES_HOME_NAME = "home_name";
	public static final String SCORES_AWAY_NAME = "away_name";
	public static final String SCORES_HOME_ICON = "home_icon";
	public static final String SCORES_AWAY_ICON = "away_icon";
	public static final String SCORES_DATE = "date";
	public static final String SCORES_HOME_SCORE = "home_score";
	public static final String SCORES_AWAY_SCORE = "away_score";
	public static final String SCORES_STATUS = "status";
	public static final String SCORES_LEAGUE = "league";
	public static final String SCORES_TYPE = "type";
	
	/**
	 * The banner's own identifier lives in cid, which keeps it separate from the shared id primary
	 * key.
	 */
	public static final String BANNER_ID = "cid";
	public static final String BANNER_IMAGE = "image";
	public static final String BANNER_IMAGE2X = "image2x";
	public static final String BANNER_IMAGE_LAND = "image_land";
	public static final String BANNER_IMAGE_LAND2X = "image_land2x";
	public static final String BANNER_LINK = "link";
	public static final String BANNER_TYPE = "type";
	/**
	 * These four names are camel case; SQLite compares identifiers without regard to case, so
	 * startdate in a query would match as well.
	 */
	public static final String BANNER_START_DATE = "startDate";
	public static final String BANNER_END_DATE = "endDate";
	public static final String BANNER_START_TIME = "startTime";
	public static final String BANNER_END_TIME = "endTime";
	public static final String BANNER_DAYS = "days";
	public static final String BANNER_MODULE = "module";
	
	public static final String RECIPES_IMAGE = "image";
	public static final String RECIPES_TITLE = "title";
	/**
	 * The constant keeps its spelling as it stands, while the column it names is thumbnail.
	 */
	public static final String RECIPES_THUMBNMAIL = "thumbnail";
	public static final String RECIPES_AUTHOR = "author";
	public static final String RECIPES_DATE = "date";
	public static final String RECIPES_DIRECTIONS = "directions";
	/**
	 * These column names equal the slideshow and videos table names; columns and tables are
	 * separate namespaces in SQLite, so the clash does no harm in SQL, but queries must say which
	 * one they mean.
	 */
	public static final String RECIPES_HAS_SS = "slideshow";
	public static final String RECIPES_HAS_VID = "videos";
	public static final String RECIPES_INGREDIENTS = "ingredients";
	public static final String RECIPES_LINK = "link";
	public static final String RECIPES_PATH = "path";
	public static final String RECIPES_PLACEMENT = "placement";
	public static final String RECIPES_RID = "rid";
	public static final String RECIPES_SUMMARY = "summary";
	
	public static final String FEATURE_STORY_ID = "sid";
	public static final String FEATURE_IMAGE_URL = "url";
	public static final String FEATURE_CAPTION = "caption";
	public static final String FEATURE_SHORT_CAPTION = "short_caption";
	public static final String FEATURE_TITLE = "title";
	public static final String FEATURE_CREDIT = "credit";
	
	/**
	 * The zip column here is named zipcode, not zip as in the weather tables, so a join or copy
	 * between them must map the names.
	 */
	public static final String LOCATION_NAME = "name";
	public static final String LOCATION_PLACE_ID = "pid";
	public static final String LOCATION_ZIP = "zipcode";
	public static final String LOCATION_IS_GPS = "isgps";
	
	public static final String NOTIFICATIONS_COLUMN_TITLE = "title";
	public static final String NOTIFICATIONS_COLUMN_DATE = "date";
	public static final String NOTIFICATIONS_COLUMN_CATEGORY = "category";
	public static final String NOTIFICATIONS_COLUMN_MODULE = "module";
	public static final String NOTIFICATIONS_COLUMN_STORY_ID = "sid";
	/**
	 * The story title is stored under the short column name st.
	 */
	public static final String NOTIFICATIONS_COLUMN_STORY_TITLE = "st";
	public static final String NOTIFICATIONS_COLUMN_TEXT = "alertText";
	/**
	 * Viewed is the only nullable notifications column, so a new row may leave it unset.
	 */
	public static final String NOTIFICATIONS_COLUMN_VIEWED = "viewed";
	
	/**
	 * Setup table DDL; after concatenation it begins create table setup(id integer primary key
	 * autoincrement, title text not null, and so on. Every column except adzone is not null, so an
	 * insert that omits one of them fails with a constraint error.
	 */
	private static final String DATABASE_CREATE = "create table " 
			+ TABLE_NAME + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + COLUMN_TITLE
			+ " text not null, " + COLUMN_DATA + " text not null, "
			+ COLUMN_EXTRA + " text not null, " + COLUMN_ACTION 
			+ " text not null, " + COLUMN_CONTAINER
			+ " text not null, " + COLUMN_ADZONE + " text);";
	
	/**
	 * Home screen DDL: title, data, extra, image and action are not null, and adzone is the only
	 * optional column.
	 */
	private static final String HOME_DATABASE_CREATE = "create table " 
			+ HOME_TABLE_NAME + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + HOME_COLUMN_TITLE
			+ " text not null, " + HOME_COLUMN_DATA + " text not null, "
			+ HOME_COLUMN_EXTRA + " text not null, " + HOME_COLUMN_IMAGE + " text not null, " + HOME_COLUMN_ACTION 
			+ " text not null, " + HOME_COLUMN_ADZONE + " text);";
	
	/**
	 * Placement is the only news column declared integer, so it gets integer affinity and sorts
	 * numerically, while every other news column is text. Image, gaddress, short caption, the
	 * later hasX flags, sidebar and embedded html may be null, but isnative is required.
	 */
	private static final String NEWS_CREATE = "create table " 
			+ NEWS_TABLE_NAME + "(" + COLUMN_ID	+ " integer primary key autoincrement, " 
			+ NEWS_STORY_ID + " text not null, "
			+ NEWS_TITLE + " text not null, "
			+ NEWS_TEXT + " text not null, "
			+ NEWS_LINK + " text not null, "
			+ NEWS_SUMMARY + " text not null, "
			+ NEWS_DATE + " text not null, "
			+ NEWS_PLACEMENT + " integer not null, "
			+ NEWS_AUTHOR + " text not null, "
			+ NEWS_THUMBNAIL + " text not null, "
			+ NEWS_ARTICLE_IMAGE + " text, "
			+ NEWS_GADDRESS + " text, "
			+ NEWS_PATH + " text not null, "
			+ NEWS_HAS_SLIDESHOW + " text not null, "
			+ NEWS_HAS_VIDEO + " text not null, "
			+ NEWS_IS_BREAKING + " text not null, "
			+ NEWS_SHORT_CAPTION + " text, "
			+ NEWS_HAS_DOCS + " text, "
			+ NEWS_HAS_RELATED + " text, "
			+ NEWS_HAS_LINKS + " text, "
			+ NEWS_SHOW_COMMENTS + " text, "
			+ NEWS_HAS_FEATURE_IMAGES + " text, "
			+ NEWS_SIDEBAR + " text, "
			+ NEWS_EMBEDDED_HTML + " text, "
			+ NEWS_IS_NATIVE + " text not null);";
	
	/**
	 * Every currents column is nullable text, so an insert with a partial weather reading still
	 * succeeds and any numeric work must parse the strings.
	 */
	private static final String WXCURRENTS_CREATE = "create table " 
			+ WXCURRENTS_TABLE_NAME + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + WXCURRENTS_ZIP
			+ " text, " + WXCURRENTS_UPDATED + " text, "
			+ WXCURRENTS_LOCATION + " text, " + WXCURRENTS_TEMPERATURE
			+ " text, " + WXCURRENTS_TEMPERATURE_C + " text, " + WXCURRENTS_DEWPOINT + " text, "
			+ WXCURRENTS_DEWPOINT_C + " text, " + WXCURRENTS_RH + " text, "
			+ WXCURRENTS_WIND_DIR + " text, " + WXCURRENTS_WIND_SPEED
			+ " text, " + WXCURRENTS_WIND_DEG + " text, " + WXCURRENTS_WIND_GUSTS
			+ " text, " + WXCURRENTS_PRESSURE + " text, " + WXCURRENTS_WEATHER
			+ " text, " + WXCURRENTS_SKY + " text, " + WXCURRENTS_ICON_CODE
			+ " text, " + WXCURRENTS_CEILING + " text, " + WXCURRENTS_VISIBILITY
			+ " text, " + WXCURRENTS_HEAT_INDEX + " text, " + WXCURRENTS_HEAT_INDEX_C
			+ " text, " + WXCURRENTS_WIND_CHILL + " text, " + WXCURRENTS_WIND_CHILL_C
			+ " text, " + WXCURRENTS_FEELS_LIKE + " text, " + WXCURRENTS_FEELS_LIKE_C 
			+ " text, " + WXCURRENTS_SNOW_DEPTH
			+ " text, " + WXCURRENTS_SIX_MAX + " text, " + WXCURRENTS_TWENTY_FOUR_MAX
			+ " text, " + WXCURRENTS_SIX_MIN + " text, " + WXCURRENTS_TWENTY_FOUR_MIN
			+ " text, " + WXCURRENTS_SIX_PRECIP + " text, " + WXCURRENTS_TWENTY_FOUR_PRECIP
			+ " text, " + WXCURRENTS_TEMP_TREND + " text);";
			
	/**
	 * Daily DDL, all nullable text. Its column order differs from the constant order above: the
	 * two phrase _c columns and the snow amounts come last. Code that reads a select star cursor
	 * by position must follow this create order, not the constant order.
	 */
	private static final String WXDAILY_CREATE = "create table " 
			+ WXDAILY_TABLE_NAME + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + WXDAILY_ZIP
			+ " text, " + WXDAILY_DAY_NAME + " text, "
			+ WXDAILY_TEMP_HIGH + " text, " + WXDAILY_TEMP_HIGH_C
			+ " text, " + WXDAILY_TEMP_LOW + " text, " + WXDAILY_TEMP_LOW_C + " text, "
			+ WXDAILY_SHORT_PHRASE + " text, " + WXDAILY_PHRASE_DAY
			+ " text, " + WXDAILY_PHRASE_NIGHT + " text, " + WXDAILY_ICON_CODE
			+ " text, " + WXDAILY_SKY_CODE + " text, " + WXDAILY_SKY_TEXT
			+ " text, " + WXDAILY_PRECIP_CHANCE + " text, " + WXDAILY_SNOW_CHANCE
			+ " text, " + WXDAILY_RH + " text, " + WXDAILY_WIND_SPEED_MPH
			+ " text, " + WXDAILY_WIND_SPEED_KM + " text, " + WXDAILY_WIND_SPEED_KN
			+ " text, " + WXDAILY_WIND_DEG + " text, " + WXDAILY_WIND_DIR
			+ " text, " + WXDAILY_CLOUD_COVERAGE + " text, " + WXDAILY_UV_INDEX
			+ " text, " + WXDAILY_UV_DESCRIPTION + " text, " + WXDAILY_UV_WARN
			+ " text, " + WXDAILY_SUNRISE + " text, " + WXDAILY_SUNSET
			+ " text, " + WXDAILY_MOONRISE + " text, " + WXDAILY_MOONSET 
			+ " text, " + WXDAILY_MOON_PHASE + " text, " + WXDAILY_MOON_PHASE_TEXT 
			+ " text, " + WXDAILY_SKY_CODE_DAY + " text, " + WXDAILY_SKY_CODE_NIGHT 
			+ " text, " + WXDAILY_PRECIP_CHANCE_DAY + " text, " + WXDAILY_PRECIP_CHANCE_NIGHT 
			+ " text, " + WXDAILY_ICON_CODE_DAY + " text, " + WXDAILY_ICON_CODE_NIGHT 
			+ " text, " + WXDAILY_SKY_DAY_TEXT + " text, " + WXDAILY_SKY_NIGHT_NIGHT 
			+ " text, " + WXDAILY_RH_NIGHT + " text, " + WXDAILY_WIND_SPEED_MPH_NIGHT 
			+ " text, " + WXDAILY_WIND_SPEED_KM_NIGHT + " text, " + WXDAILY_WIND_SPEED_KN_NIGHT 
			+ " text, " + WXDAILY_WIND_DEG_NIGHT + " text, " + WXDAILY_WIND_DIR_NIGHT
			+ " text, " + WXDAILY_PHRASE_DAY_C + " text, " + WXDAILY_PHRASE_NIGHT_C
			+ " text, " + WXDAILY_SNOW_AMOUNT_IN + " text, " + WXDAILY_SNOW_AMOUNT_CM + " text);";
			
	/**
	 * Hourly DDL, all nullable text; zip is the first column after id, followed by the two
	 * timestamps.
	 */
	private static final String WXHOURLY_CREATE = "create table " 
			+ WXHOURLY_TABLE_NAME + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + WXHOURLY_ZIP
			+ " text, " + WXHOURLY_DATE_UTC + " text, "
			+ WXHOURLY_DATE_LOCAL + " text, " + WXHOURLY_TEMP
			+ " text, " + WXHOURLY_TEMP_C + " text, " + WXHOURLY_SKY_CODE + " text, "
			+ WXHOURLY_SKY_CODE_EXT + " text, " + WXHOURLY_ICON_CODE + " text, "
			+ WXHOURLY_SKY_LONG + " text, " + WXHOURLY_SKY_MEDIUM
			+ " text, " + WXHOURLY_SKY_SHORT + " text, " + WXHOURLY_PRECIP_CHANCE
			+ " text, " + WXHOURLY_SNOW_CHANCE + " text, " + WXHOURLY_RH
			+ " text, " + WXHOURLY_WIND_SPEED_MPH + " text, " + WXHOURLY_WIND_SPEED_KM
			+ " text, " + WXHOURLY_WIND_SPEED_KN + " text, " + WXHOURLY_WIND_DEG
			+ " text, " + WXHOURLY_WIND_DIR + " text, " + WXHOURLY_HEAT_INDEX
			+ " text, " + WXHOURLY_HEAT_INDEX_C + " text, " + WXHOURLY_WIND_CHILL
			+ " text, " + WXHOURLY_WIND_CHILL_C + " text, " + WXHOURLY_VISIBILITY_MI
			+ " text, " + WXHOURLY_VISIBILITY_KM + " text, " + WXHOURLY_CLOUD_COVERAGE
			+ " text, " + WXHOURLY_DEWPOINT + " text, " + WXHOURLY_DEWPOINT_C + " text, "
			+ WXHOURLY_UV_INDEX	+ " text, " + WXHOURLY_UV_DESCRIPTION + " text, " + WXHOURLY_UV_WARN + " text);";
	
	/**
	 * Only the caption is optional, so each slideshow row needs both a sid and an image url.
	 */
	private static final String SLIDESHOW_CREATE = "create table " 
			+ SLIDESHOW_TABLE_NAME + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + SLIDESHOW_STORY_ID
			+ " text not null, " + SLIDESHOW_IMAGE_URL + " text not null, "
			+ SLIDESHOW_IMAGE_CAPTION + " text);";
	
	/**
	 * The caption url and category may be null; every other video column is required.
	 */
	private static final String VIDEO_CREATE = "create table " 
			+ VIDEO_TABLE_NAME + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + VIDEO_STORY_ID
			+ " text not null, " + VIDEO_ID + " text not null, "
			+ VIDEO_TITLE + " text not null, " + VIDEO_DURATION + " text not null, "
			+ VIDEO_URL_HD + " text not null, " + VIDEO_URL_SD + " text not null, "
			+ VIDEO_CAPTION_URL + " text, " + VIDEO_CATEGORY + " text);";
	
	/**
	 * All three columns beyond id are required, so a document without a title is rejected.
	 */
	private static final String DOCS_CREATE = "create table " 
			+ DOCS_TABLE_NAME + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + DOCS_STORY_ID
			+ " text not null, " + DOCS_DOC_TITLE + " text not null, "
			+ DOCS_DOC_URL + " text not null);";
	
	/**
	 * This table is created with url before title, the reverse of the documents and links tables,
	 * which matters to any positional read.
	 */
	private static final String RELATED_CREATE = "create table " 
			+ RELATED_TABLE_NAME + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + RELATED_STORY_ID
			+ " text not null, " + RELATED_RELATED_URL + " text not null, "
			+ RELATED_RELATED_TITLE + " text not null);";
	
	/**
	 * Links are created in sid, title, url order, the same as the documents table.
	 */
	private static final String LINKS_CREATE = "create table " 
			+ LINKS_TABLE_NAME + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + LINKS_STORY_ID
			+ " text not null, " + LINKS_LINK_TITLE + " text not null, "
			+ LINKS_LINK_URL + " text not null);";
	
	/**
	 * Created with title, url, location, summary, information, time and date, in that order; only
	 * title, url and date are not null.
	 */
	private static final String EVENTS_CREATE = "create table " 
			+ EVENT_TABLE_NAME + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + EVENT_TITLE
			+ " text not null, " + EVENT_URL + " text not null, "
			+ EVENT_LOCATION + " text, " + EVENT_SUMMARY + " text, " + EVENT_INFORMATION 
			+ " text, " + EVENT_TIME + " text, " + EVENT_DATE + " text not null);";
	
	/**
	 * Both team names and type are required; icons, date, scores, status and league may be null.
	 */
	private static final String SCORES_CREATE = "create table " 
			+ SCORES_TABLE_NAME + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + SCORES_HOME_NAME
			+ " text not null, " + SCORES_AWAY_NAME + " text not null, "
			+ SCORES_HOME_ICON + " text, " + SCORES_AWAY_ICON + " text, "
			+ SCORES_DATE + " text, " + SCORES_HOME_SCORE + " text, "
			+ SCORES_AWAY_SCORE + " text, " + SCORES_STATUS + " text, " 
			+ SCORES_LEAGUE + " text, " + SCORES_TYPE + " text not null);";
	
	/**
	 * Link, module and days may be null; every image variant and all four date and time columns
	 * are required, so an insert missing any of them fails.
	 */
	private static final String BANNERS_CREATE = "create table " 
			+ BANNERS_TABLE_NAME + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + BANNER_ID
			+ " text not null, " + BANNER_IMAGE + " text not null, "
			+ BANNER_IMAGE2X + " text not null, " + BANNER_IMAGE_LAND 
			+ " text not null, " + BANNER_IMAGE_LAND2X + " text not null, " + BANNER_LINK + " text, "
			+ BANNER_MODULE + " text, " + BANNER_TYPE + " text not null, " 
			+ BANNER_START_DATE + " text not null, " + BANNER_END_DATE + " text not null, "
			+ BANNER_START_TIME + " text not null, " + BANNER_END_TIME + " text not null, "
			+ BANNER_DAYS + " text);";
	
	/**
	 * Every recipe column is not null, so an insert must supply all fourteen of them; placement is
	 * text here, unlike the integer placement in the news table.
	 */
	private static final String RECIPES_CREATE = "create table " 
			+ RECIPES_TABLE_NAME + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + RECIPES_AUTHOR
			+ " text not null, " + RECIPES_DATE + " text not null, "
			+ RECIPES_DIRECTIONS + " text not null, " + RECIPES_HAS_SS + " text not null, " 
			+ RECIPES_HAS_VID + " text not null, " + RECIPES_IMAGE + " text not null, "
			+ RECIPES_INGREDIENTS + " text not null, " + RECIPES_LINK + " text not null, "
			+ RECIPES_PATH + " text not null, " + RECIPES_PLACEMENT + " text not null, " 
			+ RECIPES_RID + " text not null, " + RECIPES_SUMMARY + " text not null, "
			+ RECIPES_THUMBNMAIL + " text not null, " + RECIPES_TITLE + " text not null);";
	
	/**
	 * The caption, short caption and credit are optional, while sid, url and title are required.
	 */
	private static final String FEATURES_CREATE = "create table " 
			+ FEATURES_TABLE_NAME + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + FEATURE_STORY_ID
			+ " text not null, " + FEATURE_IMAGE_URL + " text not null, "
			+ FEATURE_TITLE + " text not null, " + FEATURE_CAPTION
			+ " text, " + FEATURE_SHORT_CAPTION + " text, " + FEATURE_CREDIT + " text);";
	
	/**
	 * All four location columns are required; isgps is stored as text like the other flags.
	 */
	private static final String LOCATIONS_CREATE = "create table " 
			+ LOCATIONS_TABLE_NAME + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + LOCATION_PLACE_ID
			+ " text not null, " + LOCATION_NAME + " text not null, "
			+ LOCATION_ZIP + " text not null, " + LOCATION_IS_GPS + " text not null);";
	
	/**
	 * The date column is declared datetime, which SQLite's affinity rules map to numeric affinity;
	 * a text date that does not look like a number is still stored as text.
	 */
	private static final String NOTIFICATIONS_CREATE = "create table " 
			+ NOTIFICATIONS_TABLE_NAME + "(" + COLUMN_ID
			+ " integer primary key autoincrement, " + NOTIFICATIONS_COLUMN_CATEGORY
			+ " text not null, " + NOTIFICATIONS_COLUMN_DATE + " datetime not null, "
			+ NOTIFICATIONS_COLUMN_TEXT + " text not null, " + NOTIFICATIONS_COLUMN_TITLE
			+ " text not null, " + NOTIFICATIONS_COLUMN_MODULE + " text not null, " 
			+ NOTIFICATIONS_COLUMN_STORY_ID + " text not null, "
			+ NOTIFICATIONS_COLUMN_STORY_TITLE + " text not null, "
			+ NOTIFICATIONS_COLUMN_VIEWED + " text);";
	
	// Make sure to increment this every time we change the sqlite db
	private static final int DATABASE_VERSION = 13;

	/**
	 * The open and upgrade steps are deferred by SQLiteOpenHelper until the first
	 * getReadableDatabase or getWritableDatabase call; the null argument selects the default
	 * cursor factory.
	 */
	public MySQLiteHelper(Context context) {
		super(context, context.getString(R.string.call_letters).toLowerCase(
				Locale.ENGLISH)
				+ ".db", null, DATABASE_VERSION);
	}

	/**
	 * Runs only when the database file has no tables yet. SQLiteOpenHelper wraps this call in a
	 * transaction, so if any statement throws, no partial schema is kept. No create statement uses
	 * if not exists, so each one runs only against an empty database.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		// The order of these calls has no effect on the result, because no table refers to
		// another.
		database.execSQL(HOME_DATABASE_CREATE);
		database.execSQL(DATABASE_CREATE);
		database.execSQL(NEWS_CREATE);
		database.execSQL(WXCURRENTS_CREATE);
		database.execSQL(WXDAILY_CREATE);
		database.execSQL(WXHOURLY_CREATE);
		database.execSQL(SLIDESHOW_CREATE);
		database.execSQL(VIDEO_CREATE);
		database.execSQL(DOCS_CREATE);
		database.execSQL(RELATED_CREATE);
		database.execSQL(LINKS_CREATE);
		database.execSQL(EVENTS_CREATE);
		database.execSQL(SCORES_CREATE);
		database.execSQL(BANNERS_CREATE);
		database.execSQL(RECIPES_CREATE);
		database.execSQL(FEATURES_CREATE);
		database.execSQL(LOCATIONS_CREATE);
		database.execSQL(NOTIFICATIONS_CREATE);
	}

	/**
	 * Ignores oldVersion and newVersion beyond logging, so every upgrade, whether by one step or
	 * by many, wipes all cached data and rebuilds the schema at the current version.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		// The tag is the fully qualified class name, so the message can be filtered by it.
		Log.w(MySQLiteHelper.class.getName(),
				"Upgrading database from version " + oldVersion + " to "
						+ newVersion + ", which will destroy all old data");
		// If exists lets the drop pass when the stored schema predates a table, so an old database
		// without that table still upgrades. This list must name every table that onCreate
		// creates, since onCreate uses plain create table and would throw on any table left in
		// place.
		database.execSQL("DROP TABLE IF EXISTS " + HOME_TABLE_NAME);
		database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		database.execSQL("DROP TABLE IF EXISTS " + NEWS_TABLE_NAME);
		database.execSQL("DROP TABLE IF EXISTS " + WXCURRENTS_TABLE_NAME);
		database.execSQL("DROP TABLE IF EXISTS " + WXDAILY_TABLE_NAME);
		database.execSQL("DROP TABLE IF EXISTS " + WXHOURLY_TABLE_NAME);
		database.execSQL("DROP TABLE IF EXISTS " + SLIDESHOW_TABLE_NAME);
		database.execSQL("DROP TABLE IF EXISTS " + VIDEO_TABLE_NAME);
		database.execSQL("DROP TABLE IF EXISTS " + DOCS_TABLE_NAME);
		database.execSQL("DROP TABLE IF EXISTS " + RELATED_TABLE_NAME);
		database.execSQL("DROP TABLE IF EXISTS " + LINKS_TABLE_NAME);
		database.execSQL("DROP TABLE IF EXISTS " + EVENT_TABLE_NAME);
		database.execSQL("DROP TABLE IF EXISTS " + SCORES_TABLE_NAME);
		database.execSQL("DROP TABLE IF EXISTS " + BANNERS_TABLE_NAME);
		database.execSQL("DROP TABLE IF EXISTS " + RECIPES_TABLE_NAME);
		database.execSQL("DROP TABLE IF EXISTS " + FEATURES_TABLE_NAME);
		database.execSQL("DROP TABLE IF EXISTS " + LOCATIONS_TABLE_NAME);
		database.execSQL("DROP TABLE IF EXISTS " + NOTIFICATIONS_TABLE_NAME);
		// Rebuilds all eighteen tables within the same upgrade transaction that SQLiteOpenHelper
		// opened, so the drops and creates take effect together with the new version number.
		onCreate(database);
	}

}

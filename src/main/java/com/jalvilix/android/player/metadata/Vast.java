package com.jalvilix.android.player.metadata;

import android.graphics.Bitmap;

import com.jalvilix.android.player.JalvilixPlayer;
import com.jalvilix.android.player.util.JalvilixDebuger;

import java.io.ByteArrayInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The Class Vast.
 */
public class Vast implements Serializable {

    /**
     * Dump tag.
     */
    private static final String TAG = "Vast";

    /**
     * Serializiable tag, don't change.
     */
    private static final long serialVersionUID = 2607135480105202731L;

    /**
     * Impression URL.
     */
    public static String impression_url = null;

    /**
     * Error URL.
     */
    public static String error_url = null;

    /**
     * Timestamp when the Ad is set.
     */
    public long ad_timestamp = 0L;

    /**
     * Duration.
     */
    public String duration;

    /**
     * Duration in long if it is not empty.
     */
    public long duration_long = 0L;

    /**
     * ad tracking event URL map.
     */
    public Map<String, String> video_tracking_event_url_map = new HashMap<String, String>();

    /**
     * Companion tracking event URL map.
     */
    public Map<String, String> companion_tracking_event_url_map = new HashMap<String, String>();

    /**
     * ad click through.
     */
    public List<String> click_thoughs = new ArrayList<String>();

    /**
     * ad media file URLs.
     */
    public List<String> media_fies = new ArrayList<String>();

    /**
     * Companion width, optional.
     */
    public String companion_width;

    /**
     * Companion height, optional.
     */
    public String companion_height;

    /**
     * Companion resource static type.
     */
    public String static_type;

    /**
     * Companion resource URL.
     */
    public String static_resource;

    /**
     * Companion click track URL.
     */
    public String companion_click_tracking;

    /**
     * Companion Bitmap, if it is loaded.
     */
    public Bitmap companion_bitmap;

    /**
     * Video time line ping values in ms.
     */
    private long time_line[];

    /**
     * Video time line ping urls.
     */
    private String time_line_ping_urls[];

    /**
     * Time stamp content time line.
     */
    private int video_time_line_index = -1;

    /**
     * Jalvilix player for plugin.
     */
    private JalvilixPlayer jalvilix_player;

    /**
     * Creates an empty Vast.
     */
    public Vast() {
    }

    /**
     * Checks whether the metadata string holds VAST data.
     *
     * @param code the metadata string, starting with {"sequence":...}.
     * @return whether the string is VAST data.
     */
    public static boolean isVastData(String code) {
        // This matches the marker anywhere in the string, not only at the start. A null code
        // throws NullPointerException.
        return code.indexOf("{\"sequence\"") >= 0;
    }

    /**
     * Generate vast from json string.
     *
     * @param code the code.
     * @return the vast.
     */
    public static Vast generateVaseFromJsonMetadata(String code) {
        // This stays null when parsing fails or when no Ad in the XML has a matching sequence
        // attribute.
        Vast re = null;
        try {
            JSONObject json = new JSONObject(code);
            String sequence_id = json.optString("sequence");
            String vast_xml = json.optString("vast");
            if (vast_xml != null && sequence_id != null) {
                // getBytes() uses the platform default charset. The parser then decodes the bytes
                // by the XML declaration or its own default.
                re = VastXmlParser.parseVastXml(new ByteArrayInputStream(vast_xml.getBytes()), sequence_id);
            }
        } catch (Exception e) {
            // Any JSON or XML failure is swallowed here, so callers see only a null result and
            // never an exception.
            e.printStackTrace();
        }
        return re;
    }

    /**
     * Adds the video tracking event.
     *
     * @param trackEventName the track event name
     * @param url            the URI.
     */
    public void addVideoTrackingEvent(String trackEventName, String url) {
        // Empty or null names and URLs are dropped. A repeated event name replaces the earlier
        // URL, because this is a map put.
        if (url == null || url.length() == 0 || trackEventName == null || trackEventName.length() == 0) {
            return;
        }
        video_tracking_event_url_map.put(trackEventName, url);
    }

    /**
     * Adds the companion tracking event.
     *
     * @param trackEventName the track event
     * @param url            the URL.
     */
    public void addCompanionTrackingEvent(String trackEventName, String url) {
        if (url == null || url.length() == 0 || trackEventName == null || trackEventName.length() == 0) {
            return;
        }
        companion_tracking_event_url_map.put(trackEventName, url);
    }

    /**
     * Adds the click through.
     *
     * @param clickThrough the click through URL.
     */
    public void addClickThrough(String clickThrough) {
        // Nulls and duplicates are kept in order. Only the first entry is used as the companion
        // click URL.
        click_thoughs.add(clickThrough);
    }

    /**
     * Adds the media file.
     *
     * @param media the media URL.
     */
    public void addMediaFile(String media) {
        media_fies.add(media);
    }

    /**
     * Prepare the tracking event.
     */
    public void prepare() {
        // Both values are reset so that a second call rebuilds from scratch. An index of -1 means
        // no timeline has been built by this call.
        duration_long = 0L;
        video_time_line_index = -1;
        if (duration != null && duration.length() > 0) {
            // Parse duration now.
            duration_long = StringTime2Millies(duration);
            // With duration "00:00:30" this gives 30000 ms, so the quartiles are 7500, 15000 and
            // 22500.
            if (duration_long > 0) {
                // calculate time line.
                long first_quartile = (duration_long / 4);
                long mid_point = duration_long / 2;
                long third_quartile = duration_long * 3 / 4;
                long start_point = -1;
                int count = 0;
                // impression_url is static and shared by every Vast. The impression ping uses
                // whatever value was last stored, at time 0.
                if (impression_url != null) {
                    start_point = 0;
                    count++;
                }

                // A quartile is kept only if it is non-zero and has a tracking URL. Otherwise it
                // is zeroed so the fill pass below skips it.
                if (first_quartile != 0 && video_tracking_event_url_map.containsKey("firstQuartile")) {
                    count++;
                } else {
                    first_quartile = 0;
                }

                if (mid_point != 0 && video_tracking_event_url_map.containsKey("midpoint")) {
                    count++;
                } else {
                    mid_point = 0;
                }

                if (third_quartile != 0 && video_tracking_event_url_map.containsKey("thirdQuartile")) {
                    count++;
                } else {
                    third_quartile = 0;
                }

                // The arrays are sized to exactly the kept events. The fill pass below must
                // therefore test the same conditions, or it will overrun or leave nulls.
                time_line = new long[count];
                time_line_ping_urls = new String[count];

                // setup
                count = 0;

                // Entries are filled in ascending time order: 0, then first quartile, midpoint and
                // third quartile. getTimeLinePing depends on this order because it stops at the
                // first time not yet passed.
                if (start_point == 0) {
                    time_line[count] = 0;
                    time_line_ping_urls[count] = impression_url;
                    count++;
                }
                if (first_quartile != 0) {
                    time_line[count] = first_quartile;
                    time_line_ping_urls[count] = video_tracking_event_url_map.get("firstQuartile");
                    count++;
                }
                if (mid_point != 0) {
                    time_line[count] = mid_point;
                    time_line_ping_urls[count] = video_tracking_event_url_map.get("midpoint");
                    count++;
                }
                if (third_quartile != 0) {
                    time_line[count] = third_quartile;
                    time_line_ping_urls[count] = video_tracking_event_url_map.get("thirdQuartile");
                    count++;
                }

                // setup done. set index to 0.
                video_time_line_index = 0;
            }
        }
    }

    /**
     * Get the ping list for the timeline.
     *
     * @param current the current time.
     * @return null if nothing need to be ping, otherwise, a list for this ping.
     */
    public List<String> getTimeLinePing(long current) {
        List<String> re = null;
        // null, rather than an empty list, means nothing is due. The comparison is strict, so the
        // time-0 impression fires only once current is above 0.
        if (time_line == null || time_line.length == 0 || video_time_line_index >= time_line.length
                || current <= time_line[video_time_line_index]) {
            return re;
        }

        re = new ArrayList<String>();
        // The index only moves forward, so each URL is returned at most once and seeking back
        // never repeats a ping. A jump forward returns every passed entry at once, in timeline
        // order.
        while (video_time_line_index < time_line.length && current > time_line[video_time_line_index]) {
            JalvilixDebuger.d("Vast", "get ping for:" + video_time_line_index + " current:" + current + " value:"
                    + time_line[video_time_line_index]);
            re.add(time_line_ping_urls[video_time_line_index]);
            video_time_line_index++;
        }
        return re;
    }

    /**
     * String time2 millies.
     *
     * @param d the string formatted
     * @return the long of millisecond
     ***/
    public static long StringTime2Millies(String d) {
        // Each colon-separated part is a base-60 digit. For example "01:02:03" gives (1*60+2)*60+3
        // = 3723 s, which is 3723000 ms, and "30" gives 30000. A null d throws
        // NullPointerException.
        String ti[] = d.split(":");
        long re = 0;
        for (int i = 0; i < ti.length; i++) {
            re *= 60;
            String t = ti[i];
            try {
                if (i == ti.length - 1 && t.indexOf('.') >= 0) {
                    return re * 1000 + Math.round(Double.parseDouble(t) * 1000);
                }
                re += Integer.parseInt(t);
            } catch (Exception e) {
                return re;
            }
        }
        re *= 1000;
        return re;
    }

    /**
     * get impression_url .
     *
     * @return the impression_url
     */
    public static String getImpression_url() {
        return impression_url;
    }

    /**
     * set impression_url .
     *
     * @param impression_url the impression_url to set
     */
    public static void setImpression_url(String impression_url) {
        // This is static, so it affects every Vast and the next prepare() on any of them.
        Vast.impression_url = impression_url;
    }

    /**
     * get error_url .
     *
     * @return the error_url
     */
    public static String getError_url() {
        return error_url;
    }

    /**
     * set error_url .
     *
     * @param error_url the error_url to set
     */
    public static void setError_url(String error_url) {
        Vast.error_url = error_url;
    }

    /**
     * get ad_timestamp .
     *
     * @return the ad_timestamp
     */
    public long getAd_timestamp() {
        return ad_timestamp;
    }

    /**
     * set ad_timestamp .
     *
     * @param ad_timestamp the ad_timestamp to set
     */
    public void setAd_timestamp(long ad_timestamp) {
        this.ad_timestamp = ad_timestamp;
    }

    /**
     * get duration .
     *
     * @return the duration
     */
    public String getDuration() {
        return duration;
    }

    /**
     * set duration .
     *
     * @param duration the duration to set
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * get video_tracking_event_url_map .
     *
     * @return the video_tracking_event_url_map
     */
    public Map<String, String> getVideo_tracking_event_url_map() {
        return video_tracking_event_url_map;
    }

    /**
     * set video_tracking_event_url_map .
     *
     * @param video_tracking_event_url_map the video_tracking_event_url_map to set
     */
    public void setVideo_tracking_event_url_map(Map<String, String> video_tracking_event_url_map) {
        this.video_tracking_event_url_map = video_tracking_event_url_map;
    }

    /**
     * get companion_tracking_event_url_map .
     *
     * @return the companion_tracking_event_url_map
     */
    public Map<String, String> getCompanion_tracking_event_url_map() {
        return companion_tracking_event_url_map;
    }

    /**
     * set companion_tracking_event_url_map .
     *
     * @param companion_tracking_event_url_map the companion_tracking_event_url_map to set
     */
    public void setCompanion_tracking_event_url_map(Map<String, String> companion_tracking_event_url_map) {
        this.companion_tracking_event_url_map = companion_tracking_event_url_map;
    }

    /**
     * get click_thoughs .
     *
     * @return the click_thoughs
     */
    public List<String> getClick_thoughs() {
        return click_thoughs;
    }

    /**
     * set click_thoughs .
     *
     * @param click_thoughs the click_thoughs to set
     */
    public void setClick_thoughs(List<String> click_thoughs) {
        this.click_thoughs = click_thoughs;
    }

    /**
     * get media_fies .
     *
     * @return the media_fies
     */
    public List<String> getMedia_fies() {
        return media_fies;
    }

    /**
     * set media_fies .
     *
     * @param media_fies the media_fies to set
     */
    public void setMedia_fies(List<String> media_fies) {
        this.media_fies = media_fies;
    }

    /**
     * get static_resource .
     *
     * @return the static_resource
     */
    public String getStatic_resource() {
        return static_resource;
    }

    /**
     * set static_resource .
     *
     * @param static_resource the static_resource to set
     */
    public void setStatic_resource(String static_resource) {
        this.static_resource = static_resource;
    }

    /**
     * get companion_click_tracking .
     *
     * @return the companion_click_tracking
     */
    public String getCompanion_click_tracking() {
        return companion_click_tracking;
    }

    /**
     * set companion_click_tracking .
     *
     * @param companion_click_tracking the companion_click_tracking to set
     */
    public void setCompanion_click_tracking(String companion_click_tracking) {
        this.companion_click_tracking = companion_click_tracking;
    }

    /**
     * get duration_long .
     *
     * @return the duration_long
     */
    public long getDuration_long() {
        return duration_long;
    }

    /**
     * set duration_long .
     *
     * @param duration_long the duration_long to set
     */
    public void setDuration_long(long duration_long) {
        this.duration_long = duration_long;
    }

    /**
     * get time_line .
     *
     * @return the time_line
     */
    public long[] getTime_line() {
        return time_line;
    }

    /**
     * set time_line .
     *
     * @param time_line the time_line to set
     */
    public void setTime_line(long[] time_line) {
        // getTimeLinePing reads time_line_ping_urls with the same index. A replacement array needs
        // a matching URL array length and ascending values.
        this.time_line = time_line;
    }

    /**
     * get video_time_line_index .
     *
     * @return the video_time_line_index
     */
    public int getVideo_time_line_index() {
        return video_time_line_index;
    }

    /**
     * set video_time_line_index .
     *
     * @param video_time_line_index the video_time_line_index to set
     */
    public void setVideo_time_line_index(int video_time_line_index) {
        // getTimeLinePing reads time_line at this index directly. The value must lie between 0 and
        // time_line.length.
        this.video_time_line_index = video_time_line_index;
    }

    /**
     * Stores the loaded companion picture and hands it to the player if one is set.
     *
     * @param bmp loaded bitmap.
     */
    public void onCompanionBitmapReady(Bitmap bmp) {
        // The bitmap and the player can arrive in either order. The picture is handed over once
        // both are set, and again on every later call.
        companion_bitmap = bmp;
        _loadCompanionPic();
    }

    /**
     * Call this when you get player to load companion picture. When the picture is ready, setCompanionPicture(...) will be
     * called with the picture.
     *
     * @param player JalvilixPlayer
     */
    public void loadCompanionPic(JalvilixPlayer player) {
        jalvilix_player = player;
        _loadCompanionPic();
    }

    /**
     * Load companion picture.
     */
    private void _loadCompanionPic() {
        if (jalvilix_player != null && companion_bitmap != null) {
            int width = companion_bitmap.getWidth();
            int height = companion_bitmap.getHeight();
            try {
                // Both attributes must be present to override the bitmap size. A value that fails
                // to parse leaves that dimension at the bitmap size.
                if (companion_height != null && companion_width != null) {
                    width = Integer.parseInt(companion_width);
                    height = Integer.parseInt(companion_height);
                }
            } catch (Exception e) {
                // ignored for now.
            }
            String click_url = null;
            if (click_thoughs != null && click_thoughs.size() > 0) {
                // Only the first click-through is passed to the player.
                click_url = click_thoughs.get(0);
            }
            jalvilix_player.setCompanionPicture(companion_bitmap, width, height, click_url);
        }
    }
}

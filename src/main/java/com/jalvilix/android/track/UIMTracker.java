/*
 * Sends playback analytics events as HTTP POSTs to the tracking URL that init() reads from
 * Global.playerSetting. Each event starts from the common fields built by initPostParameters.
 * initAD or initContent then adds the ad or content fields, and the caller sets an eventName.
 * adVideoStart stores quarter-point thresholds, and adVideoPlaying checks them so each quartile
 * event is sent once. startContentVideo picks a resend interval, and newContentPosition uses it to
 * space out periodic events. Both start methods send nothing while m_track_url is null, so init()
 * must run first.
 */
package com.jalvilix.android.track;

import com.jalvilix.android.player.Global;
import com.jalvilix.android.player.VideoInfo;
import com.jalvilix.android.player.util.JalvilixDebuger;

import java.util.Date;
import java.util.Properties;
import java.util.UUID;

public class UIMTracker extends TrackerBase {

    private static final String TAG = "UIMTracker";


    /**
     * Wall-clock millisecond time of the last content event sent; newContentPosition measures the
     * resend interval from this.
     */
    private long m_last_content_video_sending;
    private long m_content_intervalTime = 120*1000; // in millssecond;
    /**
     * Interval choices for startContentVideo: 1 minute for type 1, 3 minutes for type 0, and 2
     * minutes for every other type.
     */
    private static long m_short_content_interval_time = 1*60*1000;
    private static long m_long_content_interval_time = 3*60*1000;
    private static long m_default_content_interval_time = 2*60*1000;


    // hold the guid for this end user
    private  String m_fpid= UUID.randomUUID().toString();

    private static final String EVENT_LONG_STREAM = "longStream";
    private static final String EVENT_SHORT_STREAM = "shortStream";
    private static final String EVENT_LIVE_STREAM = "liveStream";
    /**
     * Indexed directly by content_video_type in newContentPosition, so types 0, 1 and 2 map to
     * longStream, shortStream and liveStream in that order.
     */
    private static final String[] CONTENT_VIDEO_TYPE_ARRAY = {EVENT_LONG_STREAM,
            EVENT_SHORT_STREAM,EVENT_LIVE_STREAM};


    private static final String EVENT_STREAM_DATA  = "streamData";

    private static final String EVENT_BEGIN_STREAM = "beginStream";
    private static final String EVENT_AD_STREAM = "adStream";
    private static final String EVENT_END_STREAM = "endStream";

    private static final String EVENT_AD_25 ="duration25P";
    private static final String EVENT_AD_50 ="midStream";
    private static final String EVENT_AD_75 ="duration75P";

    // P -> 0; A ->1, M -> 2, O -> 3
    private  String[] AD_VIDEO_TYPE_NAME_STRING_ARRAY = new String[4];


    // for ad processing
    private int ad_video_duration;
    /**
     * Playhead thresholds at 25%, 50% and 75% of the ad duration. Once an event fires, its
     * threshold is raised far past the end so it cannot fire again.
     */
    private int ad25;
    private int ad50;
    private int ad75;

    private int m_ad_video_type;


    /**
     * Fills the ad type names so that type codes 0 to 3 map to P, A, M and O.
     */
    public UIMTracker (VideoInfo info) {
        super(info);

        // the type like this:
        //0 -> P;1 -> A;2 ->M
        AD_VIDEO_TYPE_NAME_STRING_ARRAY[2] = "M";
        AD_VIDEO_TYPE_NAME_STRING_ARRAY[1] = "A";
        AD_VIDEO_TYPE_NAME_STRING_ARRAY[0] = "P";
        AD_VIDEO_TYPE_NAME_STRING_ARRAY[3] = "O";
    }

    public void initAD(
            Properties param) {
        // Type codes of 4 or more leave video_type at the "U" set by initPostParameters.
        if(m_ad_video_type < 4) {

            param.put("video_type", AD_VIDEO_TYPE_NAME_STRING_ARRAY[m_ad_video_type]);
        }

        param.put("video_path","");
        param.put("video_length",""+ad_video_duration);
    }

    @Override
    public void adVideoStart(int duration, int type) {
        JalvilixDebuger.d(TAG,"GET ad length:"+duration+" type:"+type);

        // Integer division, e.g. duration 20000 gives thresholds 5000, 10000 and 15000.
        ad25 = duration/4;
        ad50 = duration/2;
        ad75 = duration*3/4;
        ad_video_duration = duration;
        m_ad_video_type = type;
        if (m_track_url == null) {
            return;
        }
        Properties param = initPostParameters();
        initAD(param);

        // The same Properties object is posted twice, first as beginStream and then as streamData,
        // with only the eventName changed.
        param.put("eventName", EVENT_BEGIN_STREAM);
        httpPost(m_track_url,param,"AD start");

        // send stream data again
        param.put("eventName", EVENT_STREAM_DATA);
        httpPost(m_track_url,param,"ad stream data at begin");

    }

    @Override
    public void adVideoFinish() {
        Properties param = initPostParameters();
        initAD(param);
        param.put("eventName", EVENT_AD_STREAM);
        param.put("view_duration",""+ad_video_duration);

        httpPost(m_track_url,param,"ad end adStream");
    }

    /**
     * The 25% threshold is the smallest, so on successive calls the else-if chain sends the three
     * events in order. With thresholds 5000/10000/15000, playhead 6000 sends duration25P and
     * raises ad25. A later call at 11000 then passes the first test and sends midStream.
     */
    @Override
    public void adVideoPlaying(int playheadTime) {

        super.adVideoPlaying(playheadTime);
        String event = null;

        // Type 1 ads send no quartile events.
        if(m_ad_video_type == 1) {
            // ignore the A
            return;
        }
        if(playheadTime > ad25){
            event = EVENT_AD_25;
            // Multiplying by 200 puts the threshold far beyond any playhead inside this ad, so
            // this branch is skipped from now on.
            ad25 = ad_video_duration*200; // for skip
        }
        else if(playheadTime > ad50) {
            event = EVENT_AD_50;
            ad50 = ad_video_duration*200; // for skip
        }
        else if(playheadTime > ad75) {
            event = EVENT_AD_75;
            ad75 = ad_video_duration*200; // for skip
        }

        if(event !=null) {
            Properties param = initPostParameters();
            initAD(param);
            param.put("eventName", event);
            param.put("view_duration", "" + playheadTime);

            httpPost(m_track_url,param,"ad playing "+event);
        }
    }

    @Override
    public void init() {
        super.init();
        m_track_url = Global.playerSetting.getTrackUimServerUrl();
        JalvilixDebuger.d(TAG,"get uim url:"+m_track_url);
    }

    /**
     * Builds the fields shared by every event. Later put calls overwrite earlier ones, e.g. auth
     * goes from "" to "y" or "n", and initAD or initContent replace video_type, video_path and
     * video_length.
     */
    private Properties initPostParameters() {

        Properties param = new Properties();

        // Properties is a Hashtable, so a null value such as a null content id throws
        // NullPointerException. The catch then returns the map with only the keys put before that
        // point.
        try {
            param.put("contentID", m_content_video_id);
            param.put("eventDate", ""+ (new Date()).getTime());
            param.put("fpid",m_fpid);
            param.put("playid", m_play_id);
            // device_id holds the same value as playid.
            param.put("device_id", m_play_id);

            param.put("device_model", m_device_model);
            param.put("device_name",m_device_name);

            param.put("referral_url", "");

            param.put("video_length", "");
            param.put("video_path", "");

            param.put("view_duration", "0");


            param.put("bitrate", "");

            param.put("viewingSession", m_session_id);

            param.put("os","Android");

            param.put("cobrand","");

            param.put("auth","");
            param.put("cobrand","");
            // set the ts
            // the milliseconds since epoch time 1/1/1970.
            param.put("ts",""+ (new Date()).getTime());


            if(mVideoInfo.isAuthenticated()) {
                param.put("auth","y");
            }
            else {
                param.put("auth","n");
            }


            //  video_type: C : Content, U : User content, P : Pre roll, M : Mid roll, O : Post roll
            param.put("video_type","U");

            // init channel name, add sub channel,  secname
            if(Global.playerSetting.getTrackUimChannelName() != null) {
                // The channel, sub-channel and section names fall back to "" when the player
                // setting returns null.
                param.put("chName", Global.playerSetting.getTrackUimChannelName());
            }
            else
                param.put("chName", "");
            if(Global.playerSetting.getTrackUimSubChannelName() != null) {
                param.put("subchName",  Global.playerSetting.getTrackUimSubChannelName());
            }
            else {
                param.put("subchName","");
            }

            if(Global.playerSetting.getTrackUimSectionName() != null) {
                param.put("sectName", Global.playerSetting.getTrackUimSectionName());
            }
            else {
                param.put("sectName","");
            }

        }
        catch(Exception e) {
            e.printStackTrace();
        }

        return param;
    }

    @Override
    public void startContentVideo(String mVideoUrl, String mVideoKbps, String videoTile) {

        super.startContentVideo(mVideoUrl, mVideoKbps, videoTile);

        // coming in ms
        switch(content_video_type) {
            // Chooses the resend interval from content_video_type, which the base
            // startContentVideo call above sets.
            case 0:
                m_content_intervalTime = m_long_content_interval_time ;
                break;
            case 1:
                m_content_intervalTime = m_short_content_interval_time;
                break;
            case 2:
                m_content_intervalTime = m_default_content_interval_time;
                break;
            default :
                m_content_intervalTime = m_default_content_interval_time;
                break;
        }

        if (m_track_url == null) {
            return;
        }
        Properties param = initPostParameters();
        initContent(param);

        param.put("eventName", EVENT_BEGIN_STREAM);
        httpPost(m_track_url,param,"content video start");
        // right after the beginStream, immediately send stream data again
        param.put("eventName", EVENT_STREAM_DATA);
        httpPost(m_track_url,param,"content video stream data at begin");
        // Starts the interval clock only after both begin events are sent, so the first periodic
        // event comes one interval later.
        m_last_content_video_sending = (new Date()).getTime();

    }

    private void initContent(Properties param) {

        param.put("video_path", mContentVideoUrl);
        param.put("video_length", ""+content_video_duration);
        param.put("video_type", "C");
        param.put("bitrate", ""+mContentVideoKbps);

    }

    @Override
    public void newContentPosition(int playheadTime) {
        super.newContentPosition(playheadTime);
        long currentTime = (new Date()).getTime();
        // Sends only when strictly more than the interval has passed. With a 60000 ms interval and
        // the last send at 1,000,000, a call at 1,060,001 sends and resets the clock.
        if ((currentTime - m_last_content_video_sending) > m_content_intervalTime ) {
            m_last_content_video_sending = currentTime;

            Properties param = initPostParameters();
            initContent(param);

            param.put("eventName", CONTENT_VIDEO_TYPE_ARRAY[content_video_type]);
            // Divides the playhead by 1000 using integer division, e.g. 95400 becomes "95".
            param.put("view_duration", "" + (playheadTime/1000));
            httpPost(m_track_url, param, "content video playing:" + currentTime);

        }
    }

    @Override
    public void finishContentVideo() {
        super.finishContentVideo();
        Properties param = initPostParameters();
        initContent(param);

        // Content finish posts the adStream event name with the full content duration as
        // view_duration.
        param.put("eventName", EVENT_AD_STREAM);
        param.put("view_duration",""+content_video_duration);

        httpPost(m_track_url, param, "content video end adStream");
    }
}

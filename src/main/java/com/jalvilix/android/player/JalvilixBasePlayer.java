/*
 * Plays a video inside an Android view, either from a JSON description fetched by id or from a
 * single URL wrapped in a JSON object built in memory. Playback only starts once both mJsonReady
 * and mActivityReady are true; mActivityReady comes from the first onResume or from the setting.
 * jsonReady parses the URL, may route it through HLSConverter or the m3u8 proxy on a worker
 * thread, then videoUrlReady builds the logo, caption and bitrate menus and starts the VideoView.
 * A Handler loop fires run() every 100 ms to drive the seek bar, time labels, task manager, forced
 * completion, overlay auto-hide and the rating icon. State is shared through Global.playerSetting
 * and many fields, and the host activity must forward onPause, onResume, onStop and onDestroy.
 */
package com.jalvilix.android.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvilix.android.player.cc.CcBase;
import com.jalvilix.android.player.cc.CcManager;
import com.jalvilix.android.player.data_objects.OneClosedCaptionSetting;
import com.jalvilix.android.player.hls.HLSConverter;
import com.jalvilix.android.player.hls.HLSEventListener;
import com.jalvilix.android.player.m3u8proxy.HttpSorckeProxyManager;
import com.jalvilix.android.player.m3u8proxy.VideoEventListener;
import com.jalvilix.android.player.metadata.MetadataFilter;
import com.jalvilix.android.player.metadata.Vast;
import com.jalvilix.android.player.task.PlayerTaskManager;
import com.jalvilix.android.player.util.JalvilixDebuger;
import com.jalvilix.android.player.util.JalvilixUtil;
import com.jalvilix.android.player.util.SimpleHttp;
import com.jalvilix.android.player.util.SimpleHttpLoadVideoInfo;
import com.jalvilix.android.player.util.UriParser;
import com.jalvilix.android.wedgie.JalvilixControlBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JalvilixBasePlayer extends JalvilixBasePlayerLayout implements Runnable,
        JalvilixControlBar.OnBarChangeListener, MediaPlayer.OnCompletionListener, VideoEventListener{

    /**
     * Holds this instance so anonymous listener classes can pass the player itself, as the proxy
     * conversion does with its event listener argument.
     */
    protected JalvilixBasePlayer self;
    private final static String TAG = "JalvilixBasePlayer";

    public static final String mPlayerName = "Android Player";

    /**
     * Static and shared by every player instance; commonInit sets it true on the playDemo2 and
     * playVideoUrl paths, and nothing in this class sets it back to false.
     */
    public static boolean hack_mode = false;
    /**
     * Video description read by populateVideoInfoFromJson, prepareTVLogo and findRatingIcon. It
     * comes from the network loader, from playVideoUrl's in-memory object, or from saved instance
     * state.
     */
    protected JSONObject mVideoJson;
    /**
     * Replaced by HLS conversion, the proxy, bitrate menu choices, backup switching and converter
     * callbacks; realPlayVideo always plays whatever it holds at that moment.
     */
    protected String mVideoUrl;// Real play url
    /**
     * URL as it was before HLS or proxy conversion, kept so replay and resume can convert it
     * again.
     */
    protected String mOriginalVideoUrl;
    /**
     * Alternate URL for when the primary one fails; switch2BackupVideoUrl swaps mVideoUrl between
     * this and mPrimVideoUrl after a player error.
     */
    private String mBackupVideoUrl; // in case of the primary url can not work, try to use the backup one
    /**
     * Set only when a backup URL exists, so switch2BackupVideoUrl does nothing unless both URLs
     * are known.
     */
    private String mPrimVideoUrl;
    /**
     * Label of the bitrate now playing. The settings menu compares it case-insensitively with each
     * item's label, both to highlight the current item and to ignore a click on it.
     */
    protected String mVideoKbps = "0";
    private AudioManager mAudio;

    // The acceptable kpbs is from HLS or the json file
    private static List<String[]> availableKbps = null;

    protected String mVideoId;
    protected VideoInfo mVideoInfo;

    private boolean mCcMenuCreated;

    /**
     * Volume on the STREAM_MUSIC scale of AudioManager; both values are read only when the volume
     * button is enabled.
     */
    private int mCurrentVolume, mMaxVolume;

    /**
     * Last measured size; onMeasure compares against it so the rating icons are repositioned only
     * when the size really changes.
     */
    private int mOldWidth, mOldHeight;

    protected int mVideoType;
    /**
     * Position in ms to seek to once the next media player is prepared. onPause, state saving,
     * screen switches and bitrate changes record it, and replay resets it to zero.
     */
    protected int mCurrentVideoPosition = 0;
    /**
     * VideoView position plus mPlayheadBase, refreshed every tick by setSeekBar; the task manager,
     * time labels and forced completion all read it.
     */
    private long mCurrentPlayHead;
    /**
     * Start position handed to HLSConverter.convertUrl; commonInit resets it and onPause captures
     * the converter's playhead, so a reconnect after resume starts from there.
     */
    private long mHlsVideoPosition;

    protected Context mContext;

    protected boolean isInFullScreenMode = false;
    protected boolean isPaused = false;
    protected boolean mAdPlaying;
    protected CcManager mCcManager = null;

    /**
     * The overlay hides after 3200 ms without interaction, checked on each 100 ms tick of run().
     */
    private static final int CONTROL_OVERLAY_SHOW_TIME = 3200;
    private static final int TIMER_LOOP_DURATION = 100;
    /**
     * Time in ms of the last show or extend of the control overlay; run() measures the auto-hide
     * delay from it.
     */
    private long mControlPanelTimer = 0;
    protected boolean mControlPaneShowFlag = false;
    private boolean mScreenModeButtonEnable;

    /**
     * True from the moment a finger touches the seek bar, so progress changes keep the overlay
     * visible while dragging.
     */
    protected boolean mFingerSeek = false;
    protected boolean mSeekingHappen = false;

    /**
     * Set when play arguments fail validation, before the exception is thrown.
     */
    protected boolean mSystemError = false;

    protected boolean mIsContentVideoPlaying = false;
    protected Handler mTimeHandler;
    protected boolean mActivityPause = false;
    protected boolean mActivityReady = false;

    protected boolean mJsonReady = false;
    protected long mVideoDuration = 0;
    protected ImageView mRatingIcon = null;
    /**
     * Show duration from the setting, and the time the icon was shown; zero in mRatingLastShowTime
     * means the icon is not being timed.
     */
    protected long mRatingShowTime = 0, mRatingLastShowTime = 0;

    List<TextView> mAllLanguageItems = new ArrayList<TextView>();
    List<TextView> mAllSettingsItems = new ArrayList<TextView>();
    /**
     * True once HLSConverter returned a URL different from the original. From then on, duration
     * comes from the converter, pause and resume go to it, seeks and bitrate switches run through
     * it, and replays convert the URL again.
     */
    private boolean mHLSServerStart = false;

    /**
     * Set by playDemo2 and playVideoUrl; only with it set can the bitrate settings button become
     * visible, and commonInit turns hack_mode on.
     */
    protected boolean mDemo2Flag = false;
    protected boolean mHlsEnable = false;
    /**
     * Set on completion and on any reported error; while set, the overlay is not shown, run() does
     * not auto-hide it, and onResume does nothing.
     */
    private boolean mVideoCompleteFlag = false;
    /**
     * Set by the converter's onNextUrlComingSoon so the next onCompletion is treated as a URL
     * hand-over rather than the end of the video.
     */
    protected boolean mHlsRestFlag = false;
    /**
     * getHLSUrl clears it; if it is set when the app resumes, the original URL is converted again
     * and reloaded.
     */
    protected boolean mHlsMediaPlayerReconnectFlag = false;

    public Activity activity;

    protected boolean mCloseCaptionEnable = false;

    /**
     * Offset in ms added to the VideoView position, because after an HLS reset, seek or bitrate
     * change the converter reports the base time of the new stream; initValues zeroes it.
     */
    protected long mPlayheadBase = 0;

    /**
     * Once set, periodicUpdate schedules no further forced completion.
     */
    protected boolean mForceFinishedFlag = false;

    protected ErrorListener mErrorListenerDeprecated;

    /**
     * Set by realPlayVideo for non-live videos and by the converter's videoComplete; while set and
     * not yet forced, periodicUpdate watches for the last 2000 ms. onCompletion clears it.
     */
    protected boolean mVideoNeedCompleteFlag;

    /**
     * Timestamp from proxy event 101, with -1 meaning none; realPlayVideo and event 102 reset it.
     */
    protected long mBasicProxyM3u8Time = -1;

    protected PlayerEvnetListener m_user_event_listener;
    /**
     * Player handed to onPrepared for the content video; onExposeMediaPlayer tracks the latest one
     * separately in mCurrentMediaPlayer.
     */
    protected MediaPlayer mContentVideoMediaPlayer;
    protected MediaPlayer mCurrentMediaPlayer;

    protected PlayerTaskManager mTaskManager;

    /**
     * When false, the seek bar and volume bar are not driven from playback or stream volume.
     */
    protected boolean mEnableUpdateSeekBarProgress = true;

    // Local proxy that hands out a converted url for the m3u8 stream
    protected HttpSorckeProxyManager mHttpProxyMananger;

    public JalvilixBasePlayer(Context context) {
        super(context);
        init(context);
    }

    public JalvilixBasePlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public JalvilixBasePlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Runs for every constructor after the layout superclass has built its views, which
     * setUpListeners and the surface callback need.
     */
    protected void init(Context context) {
        this.self = this;

        mContext = context;
        // availableKbps is static, so creating any player clears the bitrate list for all
        // instances.
        availableKbps = new ArrayList<String[]>();
        mVideoInfo = new VideoInfo();

        // create the plugin manager
        mTaskManager = new PlayerTaskManager(this);

        setUpListeners();

        if (mTimeHandler == null) {
            mTimeHandler = new Handler();
        }
        // Removing first means a second init on the same instance does not start a second 100 ms
        // loop; the loop runs from construction on, before any video is loaded.
        mTimeHandler.removeCallbacks(this);
        mTimeHandler.postDelayed(this, TIMER_LOOP_DURATION);

        initValues();
        setVideoViewHolderEventListener();
    }

    /*
        Control the volume if the audio enable
     */
    private void prepareVolumeControl() {
        // Reads the global setting, so commonInit must have installed the PlayerSetting before
        // this runs.
        JalvilixDebuger.d(TAG, "Volume button:" + Global.playerSetting.isVolumeButtonEnable());
        if (Global.playerSetting.isVolumeButtonEnable()) {

            mVolumeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the volume button toggles the slider; opening it hides title and
                    // description so they do not overlap.
                    if (mVolumeControlWrap.getVisibility() == View.VISIBLE) {
                        mVolumeControlWrap.setVisibility(View.GONE);
                    } else {
                        mVolumeControlWrap.setVisibility(View.VISIBLE);
                        // Posted so the wrap's width is measured after it becomes visible, since
                        // setVolumeContainerCoordinate uses getWidth.
                        runInMainThread(new Runnable() {
                            @Override
                            public void run() {
                                setVolumeContainerCoordinate();
                            }
                        });
                        mVideoTitleView.setVisibility(View.INVISIBLE);
                        mVideoDescView.setVisibility(View.INVISIBLE);
                    }
                    showControlOverlay();
                }
            });

            // Passes direction 8 to the custom bar as given; its meaning lies inside
            // JalvilixControlBar.
            mVolumeController.setBarDir(8);
            mVolumeController.setOnSeekBarChangeListener(new JalvilixControlBar.OnBarChangeListener() {

                @Override
                public void onStopTrackingTouch(JalvilixControlBar seekBar) {
                    setVolumeIcon();
                }

                @Override
                public void onStartTrackingTouch(JalvilixControlBar seekBar) {
                }

                @Override
                public void onProgressChanged(JalvilixControlBar seekBar, long progress, boolean fromUser) {
                    showControlOverlay();
                    JalvilixDebuger.d(TAG, "progress:" + progress);
                    // Progress outside 0..mMaxVolume is ignored; the stream volume is set with
                    // flags 0, so the system shows no volume UI of its own.
                    if (progress <= mMaxVolume && progress >= 0) {
                        mCurrentVolume = (int) progress;
                        mAudio.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
                    }
                }
            });

            // The listeners above only fire on user input, so mAudio is in place before they can
            // run.
            mAudio = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            mCurrentVolume = mAudio.getStreamVolume(AudioManager.STREAM_MUSIC);
            mMaxVolume = mAudio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            // The bar's range equals the stream's step count; for example a stream with 15 steps
            // gives a bar from 0 to 15.
            mVolumeController.setProgressMax(mMaxVolume);
            if (mEnableUpdateSeekBarProgress) {
                mVolumeController.setProgress(mCurrentVolume);
            }

            setVolumeIcon();
        } else {
            mVolumeButton.setVisibility(View.GONE);
            JalvilixDebuger.d(TAG, "Disable Volume button");
        }
    }

    private void setVolumeIcon() {
        // Each icon bitmap is decoded once and then reused from its field.
        if (mVolumeHigh == null) {
            mVolumeHigh = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.controlbar_volume_high);
        }

        if (mVolumeMedium == null) {
            mVolumeMedium = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.controlbar_volume_medium);
        }

        if (mVolumeLow == null) {
            mVolumeLow = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.controlbar_volume_low);
        }

        if (mVolumeMute == null) {
            mVolumeMute = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.controlbar_volume_mute);
        }

        Bitmap vb;
        JalvilixDebuger.d(TAG, "Change the icon: c:" + mCurrentVolume + " max:" + mMaxVolume);
        // Zero or negative values show mute. Otherwise the ratio picks the icon: with max 15,
        // volume 10 gives 0.667 (high), 5 gives 0.333 (medium, just over 0.33), and 4 gives 0.267
        // (low).
        if (mMaxVolume <= 0 || mCurrentVolume <= 0) {
            vb = mVolumeMute;
        } else {
            float ratio = (float) mCurrentVolume / (float) mMaxVolume;
            if (ratio > 0.66) {
                vb = mVolumeHigh;
            } else if (ratio > 0.33) {
                vb = mVolumeMedium;
            } else {
                vb = mVolumeLow;
            }
        }

        final Bitmap fb = vb;
        if (vb != null) {
            // Without a context no main-thread handler can be made, so the bitmap is set directly;
            // otherwise the update is posted, because the slider callback may run off the UI
            // thread.
            if (mContext == null) {
                mVolumeButton.setImageBitmap(vb);
            } else {
                runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        mVolumeButton.setImageBitmap(fb);
                    }
                });
            }
        }
    }

    /**
     * Resets per-playback values before a first play or a replay; subclasses can extend it.
     */
    protected void initValues() {
        mPlayheadBase = 0;
    }

    /**
     * The Properties overloads wrap the properties in a PlayerSetting and forward with no
     * deprecated listener.
     */
    public void play(final Activity act, final String videoId, Properties properties) throws Exception {
        play(act, videoId, new PlayerSetting(properties), null);
    }

    public void play(final Activity act, final String videoId, final PlayerSetting playerSetting) throws Exception {
        play(act, videoId, playerSetting, null);
    }

    @Deprecated
    public void play(final Activity act, final String videoId, Properties properties,
                     ErrorListener errorListenerDeprecated) throws Exception {
        play(act, videoId, new PlayerSetting(properties), errorListenerDeprecated);
    }

    @Deprecated
    public void play(final Activity act, final String videoId, final PlayerSetting playerSetting,
                     ErrorListener errorListenerDeprecated) throws Exception {

        // Validates arguments first; on failure both listeners get code 541 with the exception
        // text and the exception is rethrown, so no player field changes.
        JalvilixDebuger.d(TAG, "play command is starting play0---------------------- id+" + videoId);

        try {
            if (videoId == null) {
                mSystemError = true;
                throw new Exception("videoId is required, can not be null");
            }

            if (playerSetting == null) {
                mSystemError = true;
                throw new Exception("player setting is required, can not be null");
            }

            playerSetting.debugPrintAll();
            if (!playerSetting.isValid()) {
                mSystemError = true;
                throw new Exception("PlayerSetting is invalid");
            }

            JalvilixUtil.setVideoAssetMetaPrefix(playerSetting.getVideoMetaUrlPrefix());
        } catch (Exception e) {

            // Pass the error to the old deprecated listener
            if(errorListenerDeprecated != null) {
                errorListenerDeprecated.onError(541, e.toString(), null);
            }

            if (m_user_event_listener != null) {
                m_user_event_listener.onEventHappen(541,
                        e.toString(),
                        null);
            }
            throw e;
        }

        // Fields are assigned only after validation passed; commonInit then installs the setting
        // globally, before the network request starts.
        activity = act;
        mErrorListenerDeprecated = errorListenerDeprecated;
        mVideoId = videoId;

        commonInit(playerSetting);

        SimpleHttpLoadVideoInfo videoInfoLoader = new SimpleHttpLoadVideoInfo();
        // The callback may arrive before or after the activity is ready; whichever side completes
        // second triggers jsonReady, here or in onResume.
        videoInfoLoader.set_callback(new SimpleHttpLoadVideoInfo.HttpResultNotify() {

            @Override
            public void getVideoInfo(JSONObject json) {
                mVideoJson = json;
                mJsonReady = true;

                if (mJsonReady && mActivityReady) {
                    jsonReady();
                }
            }

            @Override
            public void errorNotify(String msg) {
                // A load failure is reported as code 523 and marks the video complete in
                // onJalvilixPlayerError.
                onJalvilixPlayerError(523,
                        "Connection Failure: Please check your network connection.");

            }
        });
        videoInfoLoader.execute(videoId);
    }

    @Deprecated
    public void playDemo2(final Activity act, final String videoId, final Properties properties,
                          ErrorListener errorListenerDeprecated) throws Exception {
        playDemo2(act, videoId, new PlayerSetting(properties), errorListenerDeprecated);
    }

    @Deprecated
    public void playDemo2(final Activity act, final String videoId, final PlayerSetting playerSetting,
                          ErrorListener errorListenerDeprecated) throws Exception {
        JalvilixDebuger.d(TAG, "play command is starting play2---------------------- id+" + videoId);
        // Set before validation, so even a call that throws leaves the demo flag on.
        mDemo2Flag = true;

        try {
            if (videoId == null) {
                mSystemError = true;
                throw new Exception("videoId is required, can not be null");
            }

            if (playerSetting == null) {
                mSystemError = true;
                throw new Exception("player setting is required, can not be null");
            }

            if (!playerSetting.isValid()) {
                mSystemError = true;
                throw new Exception("PlayerSetting is invalid");
            }

            JalvilixUtil.setVideoAssetMetaPrefix(playerSetting.getVideoMetaUrlPrefix());
        } catch (Exception e) {
            // Differs from play: if the deprecated listener returns zero or less, the exception is
            // rethrown at once and the user event listener is not notified.
            if (errorListenerDeprecated != null &&
                    errorListenerDeprecated.onError(541, e.toString(), null) <= 0) {
                throw e;
            }

            if (m_user_event_listener != null) {
                m_user_event_listener.onEventHappen(541,
                        e.toString(),
                        null);
            }
            throw e;
        }

        activity = act;
        mErrorListenerDeprecated = errorListenerDeprecated;

        mVideoId = videoId;
        commonInit(playerSetting);

        SimpleHttpLoadVideoInfo videoInfoLoader = new SimpleHttpLoadVideoInfo();
        videoInfoLoader.set_callback(new SimpleHttpLoadVideoInfo.HttpResultNotify() {

            @Override
            public void getVideoInfo(JSONObject json) {
                mVideoJson = json;
                mJsonReady = true;
                if (mJsonReady && mActivityReady) {
                    jsonReady();
                }
            }

            @Override
            public void errorNotify(String msg) {
                onJalvilixPlayerError(523,
                        "Connection Failure: Please check your network connection.");
            }
        });
        videoInfoLoader.execute(videoId);
    }

    @Deprecated
    public void playVideoUrl(final Activity act, final String videoUrl, final String videoTitle, final int videoType,
                             Properties properties, ErrorListener errorListenerDeprecated) throws Exception {
        playVideoUrl(act, videoUrl, videoTitle, videoType, new PlayerSetting(properties), errorListenerDeprecated);
    }

    public void playVideoUrl(final Activity act, final String videoUrl, final String videoTitle, final int videoType,
                             final PlayerSetting playerSetting) throws Exception {
        playVideoUrl(act, videoUrl, videoTitle, videoType, playerSetting, null);
    }

    @Deprecated
    public void playVideoUrl(final Activity act, final String videoUrl, final String videoTitle, final int videoType,
                             final PlayerSetting playerSetting, ErrorListener errorListenerDeprecated) throws Exception {

        JalvilixDebuger.d(TAG, "play command is starting play1 ---------------------- url:+" + videoUrl);
        // Marks this as a demo-style play, which enables the bitrate settings button.
        mDemo2Flag = true;

        try {
            if (videoUrl == null) {
                mSystemError = true;
                throw new Exception("videoUrl is required, can not be null");
            }
            // Enables HLS only when "mp4" is missing or at index 0 and the setting allows HLS; for
            // example ".../a.m3u8" gives -1 and enables it, ".../a.mp4" gives a positive index and
            // disables it.
            if (videoUrl.indexOf("mp4") <= 0 && playerSetting.isHlsEnable()) {
                mHlsEnable = true;
            } else {
                mHlsEnable = false;
            }

            if (playerSetting == null) {
                mSystemError = true;
                throw new Exception("player setting is required, can not be null");
            }

            if (!playerSetting.isValid()) {
                mSystemError = true;
                throw new Exception("PlayerSetting is invalid");
            }
        } catch (Exception e) {
            if (errorListenerDeprecated != null) {
                errorListenerDeprecated.onError(541, e.toString(), null);
            }

            if (m_user_event_listener != null) {
                m_user_event_listener.onEventHappen(541,
                        e.toString(),
                        null);
            }
            throw e;
        }

        activity = act;
        mErrorListenerDeprecated = errorListenerDeprecated;

        // A fixed id stands in for the real one, since the video comes from a URL rather than a
        // server lookup.
        mVideoId = "demo2_video";
        commonInit(playerSetting);

        // Builds the same JSON shape the server loader returns: title, description, video_type,
        // and one published_urls entry at 800 kbps pointing to the given URL, so the rest of the
        // pipeline runs unchanged.
        final JSONObject fakeVideoJsonObj = new JSONObject();
        fakeVideoJsonObj.put("def_title", videoTitle);
        fakeVideoJsonObj.put("debug_model", "1");
        fakeVideoJsonObj.put("def_description", "");
        fakeVideoJsonObj.put("video_type", videoType + "");

        final JSONArray published_urls = new JSONArray();
        final JSONObject oneVideo = new JSONObject();
        oneVideo.put("kbps", "800");
        oneVideo.put("embed_url", videoUrl);

        published_urls.put(oneVideo);
        fakeVideoJsonObj.put("published_urls", published_urls);

        mVideoJson = fakeVideoJsonObj;
        mJsonReady = true;

        // The JSON is ready synchronously here, so playback starts at once only if the activity is
        // already ready; otherwise the first onResume starts it.
        if (mJsonReady && mActivityReady) {
            JalvilixDebuger.d(TAG, "give system a chance to update the screen");
            runInMainThread(new Runnable() {
                @Override
                public void run() {
                    jsonReady();
                }
            });
        }
    }

    /**
     * Returns true as soon as the URL was parsed, even though on the HLS and proxy paths playback
     * starts later, when videoUrlReady is posted back from a worker thread.
     */
    protected boolean prepareVideoUrl() {
        boolean result = false;
        if (!populateVideoInfoFromJson()) {
            onJalvilixPlayerError(521,
                    "Unable to parse video info from Jalvilix server");
        } else {
            afterJsonLoading();

            int vv = 3;
            // Takes the major Android version from the release string: "5.1.1" gives 5. A string
            // that does not parse leaves 3.
            String[] ss = android.os.Build.VERSION.RELEASE.split("\\.");
            try {
                vv = Integer.parseInt(ss[0]);
            } catch (Exception e) {
                // do nothing
            }
            JalvilixDebuger.d(TAG, "version:" + vv);

            // The HLS converter path is used only below major version 6 with HLS enabled;
            // otherwise the proxy is used if enabled, or else the URL plays directly.
            if (mHlsEnable && vv < 6) {
                if(Global.playerSetting.isEnableMetadataFilter()) {
                    HLSConverter.setMetaDataFilter(new MetadataFilter(this));
                }
                // Convert the url for the play
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        setHLSEventListener();
                        // Conversion runs off the main thread, and each outcome posts
                        // videoUrlReady back to it. An unchanged URL means the converter did not
                        // take the stream, so it plays as is.
                        String newVideoUrl = getHLSUrl(mVideoUrl);
                        if (!newVideoUrl.equals(mVideoUrl)) {
                            JalvilixDebuger.d(TAG, "HLSConverter start! the older url:[" + mVideoUrl + "] the new url:[" + newVideoUrl + "]");
                            mHLSServerStart = true;
                            mOriginalVideoUrl = mVideoUrl;
                            mVideoUrl = newVideoUrl;
                            // On the converter path the FreeWheel flag is turned off in the shared
                            // global setting, which affects anything that reads it later.
                            Global.playerSetting.setFreeWheelEnable(false);
                            JalvilixDebuger.d(TAG, "Force disalbe free Wheel");
                            runInMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    videoUrlReady();
                                }
                            });
                        } else { // the url is not a stream connection
                            runInMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    videoUrlReady();
                                }
                            });
                        }
                    }
                }).start();
            } else if (Global.playerSetting.isEnableM3u8Proxy()) {

                JalvilixDebuger.d(TAG, "start metadata filter");
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        mOriginalVideoUrl = mVideoUrl;
                        File tsSaveFolder = null;
                        // The ts segment cache folder is passed only when the setting asks for
                        // saving ts files; otherwise the proxy gets null.
                        if (Global.playerSetting.isEnableM3u8ProxySaveTsFiles()) {
                            tsSaveFolder = new File(mContext.getCacheDir(), "tsCache");
                        }

                        mHttpProxyMananger = new HttpSorckeProxyManager(tsSaveFolder);
                        mHttpProxyMananger.ConvertUrl(mVideoUrl, new HttpSorckeProxyManager.NewUrlReadyListener() {
                            @Override
                            public void onNewUrlEvent(String newUrl) {
                                // A null result from the proxy keeps the original URL, so playback
                                // still goes ahead.
                                if (newUrl != null) {
                                    mVideoUrl = newUrl;
                                }
                                runInMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        videoUrlReady();
                                    }
                                });
                            }
                        }, self);
                    }
                }).start();

            } else { // the url is not a stream connection
                videoUrlReady();
            }
            result = true;
        }
        return result;
    }

    /**
     * Builds the per-video UI from the JSON before starting, so menus and logo are ready when the
     * player starts.
     */
    protected void videoUrlReady() {
        commonPrepareJson();
        // Start to play the video
        playVideo();
    }

    private void getRatingIconBySetting() {
        JalvilixDebuger.d(TAG, "getRatingIconBySetting");
        // Left takes precedence over right; with neither enabled mRatingIcon stays as it was, and
        // the show time is read either way.
        if (Global.playerSetting.isRatingLeftIconEnable()) {
            mRatingIcon = mLeftRating;
        } else if (Global.playerSetting.isRatingRightIconEnable()) {
            mRatingIcon = mRightRating;
        } else {
            JalvilixDebuger.d(TAG, "Not enable any rating icon");
        }
        mRatingShowTime = Global.playerSetting.getRatingIconShowTime();

        JalvilixDebuger.d(TAG, "getRatingIconBySetting ,mRatingIcon:" + mRatingIcon + "  mRatingShowTime" + mRatingShowTime);
    }

    /**
     * beforePlayAction runs here once the URL is parsed and again inside realPlayVideo, so a
     * subclass hook can run twice per start.
     */
    protected void jsonReady() {
        if (prepareVideoUrl()) {
            beforePlayAction();
        }
    }

    protected void afterJsonLoading(){
    }

    private void prepareTVLogo() {
        // Cleared first so a previous logo reference is dropped; a new one is made only when the
        // download decodes.
        mTVLogo = null;
        if (Global.playerSetting.isShowLogo()) {
            if (mVideoJson.has("src_logo_url")) {
                try {
                    String logImage = mVideoJson.getString("src_logo_url");
                    // The image is fetched and decoded on the callback's thread, and the view is
                    // added on the main looper.
                    SimpleHttp sh = new SimpleHttp(false, "0", new SimpleHttp.HttpInputStreamReader() {
                        @Override
                        public String httpInputReady(final String cId, final InputStream input) {
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            bmOptions.inSampleSize = 1;
                            final Bitmap bitmap = BitmapFactory.decodeStream(input, null, bmOptions);
                            if (bitmap != null) {
                                JalvilixDebuger.d(TAG, "get logo picture1");
                                new Handler(mContext.getMainLooper()).post(new Runnable() {

                                    @Override
                                    public void run() {
                                        mTVLogo = new ImageView(mContext);
                                        // The logo is drawn at two thirds of its pixel size at the
                                        // bottom-left; a 120x60 image becomes 80x40.
                                        RelativeLayout.LayoutParams tvl = new RelativeLayout.LayoutParams(bitmap.getWidth() * 2 / 3, bitmap.getHeight() * 2 / 3);
                                        tvl.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                                        tvl.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

                                        tvl.setMargins(10, 0, 0, 10);
                                        mTVLogo.setImageBitmap(bitmap);
                                        mTVLogo.setLayoutParams(tvl);
                                        mWrapper.addView(mTVLogo);

                                        mTVLogo.bringToFront();
                                        JalvilixDebuger.d(TAG, "show logo picture");

                                    }
                                });
                            }
                            return null;
                        }

                        @Override
                        public String httpInputException(String cId, Exception e) {
                            return null;
                        }
                    });
                    sh.execute(logImage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    protected boolean commonPrepareJson() {

        // A rating icon chosen from the setting is dropped when no bitmap is found, so
        // showRatingIcon and hideRatingIcon then skip it.
        if (mRatingIcon != null) {
            Bitmap icon = findRatingIcon();
            if (icon == null) {
                mRatingIcon = null;
            } else {
                mRatingIcon.setImageBitmap(icon);
            }
        }

        prepareTVLogo();
        prepareCaptions();
        // The bitrate menu lists the rates taken from the video JSON.
        prepareSettings(availableKbps, mVideoKbps);

        return true;
    }

    /**
     * Every error goes to both listeners and marks the video complete, which stops overlay
     * auto-hide and blocks showing it. The return value is always 0.
     */
    public int onJalvilixPlayerError(int code, String msg) {

        Log.e(TAG, "Error code" + code + " ErrorMessage:" + msg);

        mVideoCompleteFlag = true;
        if (mErrorListenerDeprecated != null) {
            mErrorListenerDeprecated.onError(code, msg, null);
        }

        if (m_user_event_listener != null) {
            m_user_event_listener.onEventHappen(code, msg, null);
        }

        return 0;
    }

    /**
     * Timer body posted every 100 ms on mTimeHandler. It re-posts itself only while mTimeHandler
     * is not null, so after onDestroy the pending tick runs once more and the loop ends.
     */
    @Override
    public void run() {

        periodicUpdate();
        long now = new Date().getTime();
        // After completion the overlay is left as it is rather than auto-hidden.
        if (!mVideoCompleteFlag) { // in timer loop, if the video complete the controller overlay will show
            if (mControlPaneShowFlag) {
                if (now - mControlPanelTimer > CONTROL_OVERLAY_SHOW_TIME) {
                    closeControlOverlay();
                }
            }
        }

        hideRatingIcon(now);

        if (mTimeHandler != null) {
            mTimeHandler.postDelayed(this, TIMER_LOOP_DURATION);
        }
    }

    protected void periodicUpdate() {

        setSeekBar();

        // The task manager is offered the current playhead each tick so it can fire tasks bound to
        // a time.
        mTaskManager.tryEnvokeTask(mCurrentPlayHead);

        if (mVideoNeedCompleteFlag) {
            if (!mForceFinishedFlag) {
                // Forces completion when the end is near but the player may not report it: with
                // duration 60000 and playhead 58500 the gap is 1500 < 2000, so a stop and
                // onCompletion(null) are scheduled 3000 ms later unless completion happened
                // meanwhile.
                if (mVideoDuration > 0 && (mVideoDuration - mCurrentPlayHead) < 2000) {
                    JalvilixDebuger.d(TAG, "trigger the force complete!, mVideoDuration :" +
                                    mVideoDuration + " mCurrentPlayHead:" + mCurrentPlayHead + " real pley head:" + mVideoView.getCurrentPosition()
                    );
                    mForceFinishedFlag = true;
                    runDelayedInMainThread(3000, new Runnable() {
                        @Override
                        public void run() {
                            JalvilixDebuger.d(TAG, "will try to focee complete!");
                            if (!mVideoCompleteFlag) {
                                mVideoView.stopPlayback();
                                onCompletion(null);
                            } else {
                                JalvilixDebuger.d(TAG, "the player was completed, no need force!");
                            }
                        }
                    });
                }
            }
        }

        mPlayedTimeTextView.setText(JalvilixUtil.getTimeString(mCurrentPlayHead));
        // Remaining time is duration minus playhead with a leading minus sign, for example 60000 -
        // 45000 shows "-" plus the string for 15000 ms.
        mRemainingTimeTextView.setText("-" + JalvilixUtil.getTimeString(mVideoDuration - mCurrentPlayHead));
    }

    private void setSeekBar() {

        setSeekBarMax();

        // Playhead is the view position plus the base: after an HLS reset with base 30000 and view
        // position 5000, the bar shows 35000.
        mCurrentPlayHead = mVideoView.getCurrentPosition() + mPlayheadBase;

        if (mEnableUpdateSeekBarProgress) {
            mSeekBar.setProgress(mCurrentPlayHead);
        }
    }

    private void setSeekBarMax() {

        long duration;
        // With the HLS converter running, the VideoView holds only a piece of the stream, so the
        // full duration comes from the converter.
        if (mHLSServerStart) {
            duration = HLSConverter.getDuration();
        } else {
            duration = mVideoView.getDuration();
        }
        // Only a positive, changed duration updates the bar, the label and eventGetDuration, so
        // the hook fires once per change rather than each tick.
        if (duration > 0 && duration != mVideoDuration) {
            mVideoDuration = duration;
            eventGetDuration(mVideoDuration);
            mSeekBar.setMax((int) mVideoDuration);
            if (mVideoDurationTimeTextView != null) {
                mVideoDurationTimeTextView.setText(JalvilixUtil.getTimeString(mVideoDuration));
            }
        }
    }

    public void playVideo() {
        realPlayVideo();
    }

    protected boolean populateVideoInfoFromJson() {

        boolean result = false;

        JalvilixDebuger.d(TAG, "populateVideoInfoFromJson()");

        // The utility chooses the URL, bitrate and backup from the JSON and reports through the
        // "success" key; a missing or false flag makes this return false.
        Bundle re = JalvilixUtil.getUrlFromJalvilixJSON(mContext, mVideoJson);

        if (re != null && re.containsKey("success") && re.getBoolean("success") == true) {

            mVideoType = 0;
            // video_type defaults to 0 and stays 0 if the value does not parse; 2 is treated as
            // live in the rest of this class.
            if (mVideoJson.has("video_type")) {
                try {
                    mVideoType = Integer.parseInt(mVideoJson.getString("video_type"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            JalvilixDebuger.d(TAG, "Video type:" + mVideoType);

            mVideoUrl = re.getString("video_url");
            mVideoKbps = re.getString("kbps");

            mBackupVideoUrl = re.getString("backup_url");
            if (mBackupVideoUrl != null) {
                mPrimVideoUrl = mVideoUrl;
            }

            // The bitrate list is read from the utility after it parsed the JSON, so
            // getUrlFromJalvilixJSON must run first.
            availableKbps = JalvilixUtil.getAcceptableKbps();

            JalvilixDebuger.d(TAG, "availableKbps get from list:" + availableKbps.size());

            // Try to decide if there is close caption
            try {
                // Captions may be a JSON object keyed by name or a JSON array; an object is turned
                // into an array of its values. A missing key throws inside the try and is printed.
                JSONObject vus = mVideoJson.optJSONObject("captions");
                JSONArray captions = null;
                if (vus == null) {
                    captions = mVideoJson.getJSONArray("captions");
                } else {
                    captions = vus.toJSONArray(vus.names());
                }

                if (captions != null) {
                    JalvilixDebuger.d(TAG, "close caption, get :" + captions.length());
                    for (int i = 0; i < captions.length(); i++) {
                        JSONObject one = captions.getJSONObject(i);

                        JalvilixDebuger.d(TAG, "json:" + one.toString());

                        // Only entries with language, format and url are used; they are appended
                        // to the caption list in the global setting, which is created on first
                        // use.
                        if (one.has("language")
                                && one.has("format")
                                && one.has("url")
                                ) {
                            List<OneClosedCaptionSetting> list = new ArrayList<OneClosedCaptionSetting>();
                            if (Global.playerSetting.getClosedCaptionList() == null) {
                                Global.playerSetting.setClosedCaptionList(list);
                            } else {
                                list = Global.playerSetting.getClosedCaptionList();
                            }
                            try {
                                list.add(new OneClosedCaptionSetting(
                                        one.getString("format"),
                                        one.getString("language"),
                                        one.getString("url")
                                ));
                                JalvilixDebuger.d(TAG, "add to setting language:" + one.getString("language") + " format:" + one.getString("format") + " url:" + one.getString("url"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    JalvilixDebuger.d(TAG, "There is no close caption section in json file");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            result = true;
        }

        return result;
    }

    private String getHLSUrl(String oldUrl) {
        String newUrl = oldUrl;

        JalvilixDebuger.d(TAG, "convertUrl, the older url:" + oldUrl);
        JalvilixDebuger.printCallingTrace();
        // The converter gets the cache folder, the start position in mHlsVideoPosition and the HLS
        // flag, and may return the input unchanged if it does not take the stream.
        newUrl = HLSConverter.convertUrl(oldUrl, mContext.getCacheDir(), mHlsVideoPosition, mHlsEnable);
        mHlsMediaPlayerReconnectFlag = false;

        JalvilixDebuger.d(TAG, "convertUrl, new url:" + newUrl);
        return newUrl;
    }

    protected void switchToNormalScreenMode(boolean saveCurrentPosition) {
        JalvilixDebuger.d(TAG, "Switching to normal screen");

        // Without an JalvilixRootLayout ancestor only the button icon and the flag change.
        if (findLayoutRoot()) {
            // Restores the root's other children, which full screen mode hid.
            for (int i = 0; i < mLayoutRoot.getChildCount(); i++) mLayoutRoot.getChildAt(i).setVisibility(View.VISIBLE);
            if (saveCurrentPosition) recordCurrentPlayPosition();
            // The wrapper is removed from both possible parents before being added back to this
            // view, since a view can have only one parent.
            mLayoutRoot.removeView(mWrapper);
            removeView(mWrapper);
            addView(mWrapper);
        }
        mScreenModeButton.setImageResource(R.drawable.full_screen);
        isInFullScreenMode = false;
    }

    protected void switchToFullScreenMode(boolean saveCurrentPosition) {
        JalvilixDebuger.d(TAG, "Switching to full screen");
        if (findLayoutRoot()) {

            // Hides all of the root's children first; if the wrapper is already in the root it is
            // hidden too, which is why it is made visible again after the move.
            int total = mLayoutRoot.getChildCount();
            for (int i = 0; i < total; i++) {
                View v = mLayoutRoot.getChildAt(i);
                v.setVisibility(View.GONE);
            }

            if (saveCurrentPosition) recordCurrentPlayPosition();
            mLayoutRoot.removeView(mWrapper);
            removeView(mWrapper);
            mLayoutRoot.addView(mWrapper);

            mWrapper.setVisibility(View.VISIBLE);
        }
        mScreenModeButton.setImageResource(R.drawable.normal_screen);
        isInFullScreenMode = true;
    }

    protected void toggleScreenMode() {
        // Subclass hooks fire before the switch, and the current position is recorded so playback
        // resumes where it was.
        if (isInFullScreenMode) { // From full screen go back to normal screen mode
            eventNormalScreen();
            switchToNormalScreenMode(true);
        } else {
            eventFullScreen();
            switchToFullScreenMode(true);
        }
    }

    /**
     * This walks up the ancestors to the nearest JalvilixRootLayout and caches it. Without one it
     * returns false, and screen switches only change the icon and flag.
     */
    protected boolean findLayoutRoot() {
        boolean result = true;
        if (mLayoutRoot == null) {
            ViewParent parent = getParent();
            while (parent != null) {
                if (parent instanceof JalvilixRootLayout) {
                    mLayoutRoot = (JalvilixRootLayout) parent;
                    break;
                }
                parent = parent.getParent();
            }

            if (mLayoutRoot != null) {
                // Taps on the root while in full screen toggle the control overlay, as taps on
                // this view do.
                mLayoutRoot.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        JalvilixDebuger.d(TAG, "full screen video view frame clicked");
                        if (mControlPaneShowFlag) {
                            closeControlOverlay();
                        } else {
                            showControlOverlay();
                        }
                    }
                });
            } else {
                result = false;
            }
        }

        return result;
    }

    protected void togglePlayPause() {
        if (mVideoView.isPlaying()) {
            eventClickPause();
            pauseVideo();
            // The converter is paused after the view and resumed before it, so it keeps supplying
            // data while the view plays.
            if (mHLSServerStart) {
                HLSConverter.pause();
            }
        } else {
            if (mHLSServerStart) {
                HLSConverter.resume();
            }
            eventClickResume();
            resumeVideo();
        }
    }

    public void pauseVideo() {
        // Waits up to three times 100 ms for canPause, which blocks the calling thread for at most
        // about 300 ms; the pause is issued whether or not canPause turned true.
        for (int i = 0; i < 3; i++) {
            if (mVideoView.canPause()) {
                JalvilixDebuger.d(TAG, "canPause at :" + i);
                break;
            } else {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        mVideoView.pause();
        isPaused = true;
        mPlayPauseButton.setImageResource(R.drawable.play);
    }

    public void resumeVideo() {
        mVideoView.start();
        isPaused = false;
        mPlayPauseButton.setImageResource(R.drawable.pause);
    }

    public void closeControlOverlay() {
        // Closing the overlay also closes the caption, settings and volume popups and brings the
        // title and description back.
        mCcMenuListHolder.setVisibility(View.GONE);
        mSettingsMenuListHolder.setVisibility(View.GONE);
        mVideoTitleView.setVisibility(View.VISIBLE);
        mVideoDescView.setVisibility(View.VISIBLE);
        mVolumeControlWrap.setVisibility(View.GONE);


        mControlOverlay.setVisibility(View.INVISIBLE);
        mControlPaneShowFlag = false;

        if (m_user_event_listener != null) {
            // Tells the user listener the overlay closed with event code 10; showControlOverlay
            // sends 9 when it opens.
            m_user_event_listener.onEventHappen(10, null, null);
        }
    }

    /**
     * Restarts the auto-hide countdown without changing visibility; used while the finger drags
     * the seek bar.
     */
    public void keepControlPanelShowing(){
        mControlPanelTimer = new Date().getTime();
    }

    public void showControlOverlay() {
        // Nothing is shown while an ad plays. An overlay already showing just gets its timer
        // extended, and a new one is not opened after completion.
        if (!mAdPlaying) {
            if (mControlPaneShowFlag) {
                JalvilixDebuger.d(TAG, "showControlOverlay: already show, extend it");
                mControlPanelTimer = new Date().getTime();
            } else {
                if (!mVideoCompleteFlag) {
                    JalvilixDebuger.d(TAG, "showControlOverlay: no show now , show it");
                    mControlOverlay.setVisibility(View.VISIBLE);
                    mControlOverlay.bringToFront();
                    mControlPaneShowFlag = true;
                    mControlPanelTimer = new Date().getTime();

                    if (m_user_event_listener != null) {
                        m_user_event_listener.onEventHappen(9, null, null);
                    }
                }
            }
        }
    }

    public boolean isControlOverlayShow() {
        return mControlPaneShowFlag;
    }

    protected void setUpListeners() {
        JalvilixDebuger.d(TAG, "setUpListeners");
        // This player receives seek bar events through its own OnBarChangeListener methods and
        // completion through onCompletion.
        mSeekBar.setOnSeekBarChangeListener(this);
        mVideoView.setOnCompletionListener(this);

        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onVidoeFrameClick();
            }
        });


        if (mLiveIcon != null) {

            mLiveIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    JalvilixDebuger.d(TAG, "click live");
                    // The live icon jumps 30000 ms back from the current position.
                    int pl = mVideoView.getCurrentPosition();
                    JalvilixDebuger.d(TAG, "current p:" + pl);
                    mVideoView.seekTo(pl - 30000);
                }
            });
        }

        // Each direct child of the overlay gets a click listener that extends the overlay's
        // display time.
        int total = mControlOverlay.getChildCount();
        for (int i = 0; i < total; i++) {
            final View cv = mControlOverlay.getChildAt(i);
            cv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    JalvilixDebuger.d(TAG, "mControlOverlay clicked");
                    showControlOverlay();
                }
            });
        }

        mScreenModeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                JalvilixDebuger.d(TAG, "screen mode button clicked");
                toggleScreenMode();
            }
        });

        mPlayPauseButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                JalvilixDebuger.d(TAG, "play/pause button clicked");
                togglePlayPause();
            }
        });

        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                JalvilixDebuger.d("TAG", "onPrepared");

                // Keeps the prepared player so later seeks and the start hooks use the same
                // instance.
                mContentVideoMediaPlayer = mp;
                onExposeMediaPlayer(mp);
                showRatingIcon();
                setSeekBarMax();
                if (mEnableUpdateSeekBarProgress) {
                    // The bar is first moved to the saved position so it does not jump from zero
                    // before the seek finishes.
                    mSeekBar.setProgress(mCurrentVideoPosition);
                }

                JalvilixDebuger.d(TAG, "Duration:" + mVideoDuration);

                mp.start();

                if (mVideoType != 2) {

                    // For non-live video every completed seek restarts playback and runs the start
                    // hook, including seeks made from the seek bar.
                    mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

                        @Override
                        public void onSeekComplete(MediaPlayer mp) {
                            JalvilixDebuger.d(TAG, "seek completed ");
                            mp.start();
                            onVideoStartPlaying(mp);
                        }
                    });

                    // Seeks to the saved position only when it is non-zero and within a known
                    // duration: 45000 of 120000 seeks, while 0 or an unknown duration starts at
                    // once. The seek is delayed 100 ms on the main thread.
                    if (mCurrentVideoPosition != 0 && mVideoDuration != 0 && mCurrentVideoPosition <= mVideoDuration) {
                        JalvilixDebuger.d(TAG, "Seek to:" + mCurrentVideoPosition);
                        final int c = mCurrentVideoPosition;
                        runDelayedInMainThread(100, new Runnable() {
                            @Override
                            public void run() {
                                // The player is released if the surface went away meanwhile.
                                try {
                                    mp.seekTo(c);
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        onVideoStartPlaying(mp);
                    }
                } else {
                    onVideoStartPlaying(mp);
                }
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so the VideoView does not go on to
                // call onCompletion. The error is reported as 525 and the backup URL is tried if
                // one exists.
                onJalvilixPlayerError(525, "Connection was lost, please restart");
                JalvilixDebuger.e(TAG, "player error, can not play the video!");
                runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        switch2BackupVideoUrl();
                    }
                });
                return true;
            }
        });

        mReplayImage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mReplayImage.setVisibility(View.GONE);
                // Replay converts the HLS URL again when the converter was used.
                replayWithFreshUrl();
            }
        });
    }

    private void replayWithFreshUrl() {
        // The replay is delayed 100 ms and run on the main thread; from onCompletion this lets
        // HLSConverter.destroy finish before the URL is converted again.
        if (mHLSServerStart) { // the HLS url has to be converted again before replaying
            runDelayedInMainThread(100, new Runnable() {
                @Override
                public void run() {
                    mVideoUrl = getHLSUrl(mOriginalVideoUrl);
                    replay();
                }
            });
        } else {
            replay();
        }
    }

    /**
     * Taps on the video frame toggle the overlay.
     */
    protected void onVidoeFrameClick() {
        JalvilixDebuger.d(TAG, "video view frame clicked");
        if (mControlPaneShowFlag) {
            closeControlOverlay();
        } else {
            showControlOverlay();
        }
    }

    protected void onVideoStartPlaying(MediaPlayer mp) {

        mIsContentVideoPlaying = true;
        showControlOverlay();

        JalvilixDebuger.d(TAG, "disable load animation");
        afterVideoLoading(mp);

        // A player restored or resumed in paused state is paused again as soon as it starts.
        if (isPaused) {
            mp.pause();
        }
    }

    protected void realPlayVideo() {
        JalvilixDebuger.d(TAG, "real_play_video");
        // Nothing plays until a URL is set; a null URL simply returns.
        if (mVideoUrl == null) {
            JalvilixDebuger.d(TAG, "null url");
            return;
        }

        // Each start clears the proxy timestamp and the completion flag, so the timer loop and
        // overlay work again.
        mBasicProxyM3u8Time = -1;
        mVideoCompleteFlag = false;

        screenShowDebugMessage("start play content video");
        runInMainThread(new Runnable() {
            @Override
            public void run() {
                mPlayPauseButton.setImageResource(R.drawable.pause);
                if (mFreeWheelRemainderHolder != null) {
                    mFreeWheelRemainderHolder.setVisibility(View.INVISIBLE);
                }
                // Live video (type 2) shows the live icon and hides the seek bar and time labels;
                // only non-live video arms the forced completion check.
                if (mVideoType == 2) { // live video
                    mSeekBar.setVisibility(View.INVISIBLE);
                    mLiveIcon.setVisibility(View.VISIBLE);

                    if (mRemainingTimeTextView != null) {
                        mRemainingTimeTextView.setVisibility(View.GONE);
                    }

                    if (mVideoDurationTimeTextView != null) {
                        mVideoDurationTimeTextView.setVisibility(View.GONE);
                    }
                } else {
                    JalvilixDebuger.d(TAG, "mVideoNeedCompleteFlag set to be true,mVideoType:" + mVideoType);
                    mVideoNeedCompleteFlag = true;
                }
                beforeVideoLoading();
                if (mVideoView != null) {

                    // Re-insert the video view here
                    if (mVideoViewFrame.findViewById(R.id.video_view) == null) {
                        JalvilixDebuger.d(TAG, "need insert the video view back to the frame layout");
                        mVideoViewFrame.addView(mVideoView);
                    }

                    mVideoView.setVisibility(View.VISIBLE);
                    mVideoView.setVideoPath(mVideoUrl);

                    beforePlayAction();
                    mVideoView.start();
                    mIsContentVideoPlaying = true;

                    JalvilixDebuger.d(TAG, "start:" + mVideoUrl);
                }
            }
        });
    }

    /**
     * Always logs; the message also goes to the user listener as event 100 when the setting
     * enables on-screen debug messages.
     */
    protected void screenShowDebugMessage(String msg){
        JalvilixDebuger.d(TAG, msg);
        if (m_user_event_listener != null && Global.playerSetting.isScreenDebugMessage()) {
            m_user_event_listener.onEventHappen(100,
                                                msg, null);
        }
    }

    /**
     * Loading animation hooks that subclasses can extend; the animation stops in
     * afterVideoLoading, which onVideoStartPlaying calls.
     */
    protected void beforeVideoLoading(){
        mReplayImage.setVisibility(View.GONE);
        mLoadAnimation.enable();
    }

    protected void afterVideoLoading(MediaPlayer mp){
        mLoadAnimation.disable();
    }

    /**
     * Empty hook called before each start; see jsonReady and realPlayVideo.
     */
    protected void beforePlayAction(){}

    @Override
    public void onProgressChanged(JalvilixControlBar seekBar, long progress, boolean fromUser) {
        if (mFingerSeek) {
            keepControlPanelShowing();
        }
    }

    @Override
    public void onStartTrackingTouch(JalvilixControlBar seekBar) {
        mFingerSeek = true;
    }

    @Override
    public void onStopTrackingTouch(JalvilixControlBar seekBar) {
        // Seeks are ignored for live video. A target beyond the known duration or with no duration
        // known is not sought, but mSeekingHappen and eventSeek still fire.
        if (mVideoType != 2) {
            mFingerSeek = false;
            long newPosition = seekBar.getProgress();
            if (mVideoDuration != 0 && newPosition <= mVideoDuration) {
                JalvilixDebuger.d(TAG, "Seek to:" + newPosition);
                if (mHLSServerStart) {
                    // On the HLS path the bar hides until the converter's onSeekCompleted shows it
                    // again and supplies the new URL; the view is stopped only if the converter
                    // accepted the seek.
                    mSeekBar.setVisibility(View.INVISIBLE);
                    if (HLSConverter.seek((int) newPosition)) {
                        // the HLS server has no problem to response a new url
                        mVideoView.stopPlayback();
                    }
                } else {
                    // Pausing first lets the seek-complete listener from onPrepared restart
                    // playback at the new point.
                    mVideoView.pause();
                    mVideoView.seekTo((int) newPosition);
                }
            }
            mSeekingHappen = true;
            eventSeek(seekBar.getProgress());
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        JalvilixDebuger.d(TAG, "save instance state");
        Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        // The global setting is saved too, because it is static and may be gone when the view is
        // rebuilt; the keys must match those read in onRestoreInstanceState.
        bundle.putSerializable("playerSetting", Global.playerSetting);

        if (mVideoJson != null) {
            bundle.putString("videoInfo", mVideoJson.toString());
        }

        bundle.putString("videoUrl", mVideoUrl);
        // The position is refreshed before saving so a rotation resumes where playback was.
        recordCurrentPlayPosition();
        JalvilixDebuger.d(TAG, "store the mCurrentVideoPosition:" + mCurrentVideoPosition);

        bundle.putInt("position", mCurrentVideoPosition);
        bundle.putBoolean("isInFullScreenMode", isInFullScreenMode);
        bundle.putBoolean("isPaused", isPaused);
        bundle.putBoolean("isContentVideoPlaying", mIsContentVideoPlaying);

        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {

        JalvilixDebuger.d(TAG, "restore instance state");

        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;

            // The global setting is restored before anything reads it; a missing or unparsable
            // JSON string leaves mVideoJson unchanged.
            Global.playerSetting = (PlayerSetting) bundle.getSerializable("playerSetting");

            try {
                mVideoJson = new JSONObject(bundle.getString("videoInfo"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            mVideoUrl = bundle.getString("videoUrl");
            // Without a saved URL the play flags and position keep their current values.
            if (mVideoUrl == null) {
                JalvilixDebuger.e(TAG, "onRestoreInstanceState , error, not data");
            } else {
                isPaused = bundle.getBoolean("isPaused");
                isInFullScreenMode = bundle.getBoolean("isInFullScreenMode");
                mCurrentVideoPosition = bundle.getInt("position");
                mIsContentVideoPlaying = bundle.getBoolean("isContentVideoPlaying");
                JalvilixDebuger.d(TAG, "when restore position:=============" + bundle.getInt("position"));
            }
            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
        } else {

            super.onRestoreInstanceState(state);
        }
    }

    /**
     * The HLS playhead is stored so that a reconnect on resume converts the URL from that point.
     */
    public void onPause() {
        mActivityPause = true;
        if (mHLSServerStart) {
            mHlsVideoPosition = HLSConverter.getPlayhead();
            HLSConverter.onAppPause();
        }
        recordCurrentPlayPosition();
        mVideoView.pause();
        JalvilixDebuger.d(TAG, "onPause(), mCurrentVideoPosition:" + mCurrentVideoPosition);
    }

    public void onResume() {
        JalvilixDebuger.d(TAG, "onResume()");
        // Nothing is resumed once the video has completed. The first call after play marks the
        // activity ready; later calls come after onPause and restore playback.
        if (!mVideoCompleteFlag) {
            if (mActivityPause) {
                mActivityPause = false;
                if (mHLSServerStart) {
                    JalvilixDebuger.d(TAG, "HLSConverter.onAppResume");
                    HLSConverter.onAppResume();
                    // Only when the converter flagged a reconnect is the URL converted again and
                    // reloaded.
                    if (mHlsMediaPlayerReconnectFlag) {
                        mVideoUrl = getHLSUrl(mOriginalVideoUrl);
                        mVideoView.setVideoPath(mVideoUrl);
                    }
                } else {
                    // Screen mode is applied again without saving the position, since onPause
                    // already recorded it.
                    if (isInFullScreenMode) {
                        switchToFullScreenMode(false);
                    } else {
                        switchToNormalScreenMode(false);
                    }
                }

                // The state before the pause is restored: a user pause stays paused, otherwise
                // playback resumes.
                if (isPaused) {
                    pauseVideo();
                } else {
                    resumeVideo();
                }
            } else {
                mActivityReady = true;
                // A player restored after a rotation comes back in the screen mode it was saved in.
                if (isInFullScreenMode) switchToFullScreenMode(false);
                if (mActivityReady && mJsonReady) {
                    JalvilixDebuger.d(TAG, "Json ready !");

                    // wait 100 ms before starting so the screen can update first
                    JalvilixDebuger.d(TAG, "give system a chance 100 to update the screen");
                    // Delayed 100 ms on the main thread so the screen can update before the URL is
                    // prepared.
                    runDelayedInMainThread(100, new Runnable() {
                        @Override
                        public void run() {
                            jsonReady();
                        }
                    });
                } else {
                    JalvilixDebuger.d(TAG, "Json is not ready !");
                }
            }
        }
    }

    /**
     * Called by the VideoView at the end of playback, and with a null player by the forced
     * completion in periodicUpdate.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        // Cleared first so the forced completion check stops for this playback.
        mVideoNeedCompleteFlag = false;

        JalvilixDebuger.d(TAG, "onCompletion MediaPlayer:" + mp);
        if (mHlsRestFlag) {
            // the HLS converter announced a new url, so this is not the end of the video
            mHlsRestFlag = false;
        } else {
            // Auto replay resets the position to zero first, so the new playback starts from the
            // beginning.
            mVideoCompleteFlag = true;
            if (Global.playerSetting.isAutoReplayAfterFinish()) {
                mCurrentVideoPosition = 0;
                JalvilixDebuger.d(TAG, "Auto replay");
                // the converter is destroyed below, so the replay converts the url again
                replayWithFreshUrl();
            }

            // Destroying the converter here is safe for auto replay, because replayWithFreshUrl's
            // conversion is posted and runs after this method returns.
            afterVideoFinished(mp);
            if (mHLSServerStart) {
                HLSConverter.destroy();
            }
        }
    }

    protected void afterVideoFinished(MediaPlayer mp) {
        mLoadAnimation.disable();
        // The replay image is shown unless the setting disables the replay button.
        if (!Global.playerSetting.isDisableReplayButton()) {
            JalvilixDebuger.d(TAG, "No Auto replay, waiting user's action!");
            mReplayImage.setVisibility(View.VISIBLE);
            mReplayImage.bringToFront();
        }

    }

    /**
     * Resets the playhead base, completion flag and saved position, then plays mVideoUrl as it
     * stands; HLS callers convert the URL first.
     */
    protected void replay() {
        initValues();
        mVideoCompleteFlag = false;
        mCurrentVideoPosition = 0;
        mPlayPauseButton.setImageResource(R.drawable.pause);
        JalvilixDebuger.d(TAG, "Start replay video");
        playVideo();
    }

    /**
     * Empty event hooks that subclasses override to react to stop, screen mode changes, pause and
     * resume clicks, activity stop, seeks and a new duration.
     */
    protected void eventStop() {
    }

    protected void eventFullScreen() {
    }

    protected void eventNormalScreen() {
    }

    protected void eventClickResume() {
    }

    protected void eventClickPause() {
    }

    protected void eventActivityStop() {
    }

    protected void eventSeek(long i) {
    }

    protected void eventGetDuration(long duration) {
    }

    /**
     * Reads the position only while the video view is attached to its frame, and a reading of zero
     * never overwrites the stored position, so a stopped or reset player does not lose it.
     */
    public void recordCurrentPlayPosition() {

        if (mVideoView != null) {
            if (mVideoViewFrame.findViewById(R.id.video_view) != null) {
                int n = mVideoView.getCurrentPosition();
                if (n != 0) {
                    mCurrentVideoPosition = n;
                }
            }
        }

        JalvilixDebuger.d(TAG, "recordCurrentPlayPosition,mCurrentVideoPosition:" + mCurrentVideoPosition);
    }

    /**
     * Rebuilds the bitrate menu from scratch; it is called from commonPrepareJson with the JSON's
     * rates and from notifyAvailableBitrates with the converter's rates.
     */
    private void prepareSettings(final List<String[]> allBiteRates, final String current) {
        JalvilixDebuger.d(TAG, "prepareSettings");

        mSettingsMenuListHolder.setVisibility(View.GONE);
        mSettingsMenuListHolder.removeAllViews();

        // The settings button shows only with at least one rate and the demo flag set; the menu is
        // still built when the button is hidden.
        if (allBiteRates != null && allBiteRates.size() > 0 && mDemo2Flag) {
            JalvilixDebuger.d(TAG, "setting VISIBLE");
            mSettingsButton.setVisibility(View.VISIBLE);
        } else {
            JalvilixDebuger.d(TAG, "setting GONE "
                            + allBiteRates + " dmoe2 flag:" + mDemo2Flag + " size:" + (allBiteRates != null ? allBiteRates.size() : 0)
            );
            mSettingsButton.setVisibility(View.GONE);
        }


        float f = ((float)80) * mScale;
        SetSettingsFontSize();

        mSettingsButton.setImageResource(R.drawable.settings);

        mSettingsButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showControlOverlay();

                JalvilixDebuger.d(TAG, "Click setting button");

                // Tapping the button toggles the menu; the position is computed in a posted
                // runnable, after the menu becomes visible and has a width.
                int vi = mSettingsMenuListHolder.getVisibility();
                if (vi != View.GONE && vi != View.INVISIBLE) {

                    JalvilixDebuger.d(TAG, "The setting menu is showing,close is");
                    mSettingsMenuListHolder.setVisibility(View.GONE);

                } else {

                    showControlOverlay();
                    JalvilixDebuger.d(TAG, "The setting menu is not showing");

                    runInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            setSettingsOptionsCoordinate(mSettingsMenuListHolder.getWidth() / 2);
                        }
                    });
                    mVideoTitleView.setVisibility(View.GONE);
                    mVideoDescView.setVisibility(View.GONE);
                    mSettingsMenuListHolder.setVisibility(View.VISIBLE);
                    mSettingsMenuListHolder.bringToFront();
                }
                showControlOverlay();
            }
        });

        // The holder is visible while its items are added and hidden again at the end, so the menu
        // starts closed.
        mSettingsMenuListHolder.setVisibility(View.VISIBLE);
        LinearLayout settingList = new LinearLayout(mContext);
        FrameLayout.LayoutParams settingListLayout = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        settingList.setOrientation(LinearLayout.VERTICAL);
        settingList.setLayoutParams(settingListLayout);

        mSettingsMenuListHolder.addView(settingList);

        // Touching the menu extends the overlay timer; returning false lets items still receive
        // their clicks.
        mSettingsMenuListHolder.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showControlOverlay();
                return false;
            }
        });

        float menuFontSize = 15 * mScale;
        for (int i = 0; i < allBiteRates.size(); i++) {
            // Each entry is {label, url}; the label is displayed and compared with mVideoKbps, and
            // the url decides how the switch happens.
            final String kbps = "" + allBiteRates.get(i)[0];
            final String url = allBiteRates.get(i)[1];
            // Add a root layout so we can set background color
            final RelativeLayout itemRel = new RelativeLayout(mContext);

            // Add text label of the bitrate
            final TextView itemText = new TextView(mContext);

            RelativeLayout.LayoutParams itemTextLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            itemTextLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            itemTextLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            itemText.setLayoutParams(itemTextLayout);
            itemText.setText(kbps);
            itemText.setTextSize(menuFontSize);
            if (current != null) {
                if (current.equals(kbps)) {
                    this.setSelectedSettingsMenuItems(itemText);
                }
            }

            itemRel.addView(itemText);
            settingList.addView(itemRel);

            itemRel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showControlOverlay();

                    // Choosing the current rate does nothing; otherwise playback pauses, the
                    // selection moves and the menu closes before switching.
                    if (!mVideoKbps.equalsIgnoreCase(kbps)) {
                        mLoadAnimation.enable();
                        mVideoView.pause();
                        JalvilixBasePlayer.this.unSelectAllSettingsMenuItems();
                        JalvilixBasePlayer.this.setSelectedSettingsMenuItems(itemText);

                        mVideoKbps = kbps;
                        mSettingsMenuListHolder.setVisibility(View.INVISIBLE);

                        // prepare video url
                        new Handler(mContext.getMainLooper()).post(new Runnable() {

                            @Override
                            public void run() {
                                if (mHLSServerStart) {
                                    // A url starting with "hls" switches the converter's bitrate:
                                    // "hls800000" gives 800000 after removing three characters.
                                    // The converter answers through onBitrateChanged, so this
                                    // returns early; any other url under HLS is converted again.
                                    if (url == null || url.indexOf("hls") != 0) {
                                        mVideoUrl = getHLSUrl(url);
                                    } else {
                                        int bi = Integer.parseInt(url.substring(3));
                                        JalvilixDebuger.d(TAG, "Chnage to new bitrate:" + bi);
                                        mVideoView.stopPlayback();
                                        HLSConverter.changeBitrate(bi);
                                        return;
                                    }
                                } else {
                                    mVideoUrl = url;
                                }

                                // Recording the position lets onPrepared seek the new stream back
                                // to where the old one was.
                                recordCurrentPlayPosition();
                                playVideo();
                            }
                        });
                    }
                }
            });
            if (mVideoKbps.equalsIgnoreCase(kbps)) {
                setSelectedSettingsMenuItems(itemText);
            }
            mAllSettingsItems.add(itemText);
        }

        new ImageView(mContext);
        mSettingsMenuListHolder.setVisibility(View.GONE);
    }

    private void prepareCaptions() {

        JalvilixDebuger.d(TAG, "prepareCaptions ");
        mCcMenuListHolder.setVisibility(View.GONE);
        // With captions disabled the button hides; otherwise the caption manager is built once
        // from the global caption list and the button is wired to it.
        if (!Global.playerSetting.isCloseCaptionEnable()) {
            mCcButton.setVisibility(View.GONE);
            JalvilixDebuger.d(TAG, "prepareCaptions disable cc");
        } else {
            mCloseCaptionEnable = true;
            JalvilixDebuger.d(TAG, "prepareCaptions enabled cc:" + mCloseCaptionEnable + " this:" + this);
            mCcButton.setVisibility(View.VISIBLE);

            // The manager is only created here if captions were parsed; live captions create it
            // later in addLiveCloseCaption.
            if (mCcManager == null
                    && Global.playerSetting.getClosedCaptionList() != null
                    && Global.playerSetting.getClosedCaptionList().size() != 0
                    ) {
                mCcManager = new CcManager();
                for (Iterator<OneClosedCaptionSetting> i = Global.playerSetting.getClosedCaptionList().iterator(); i.hasNext(); ) {
                    OneClosedCaptionSetting one = i.next();
                    mCcManager.addOneClosedCaption(one.getLanguage(),
                            one.getFormat(),
                            one.getUrl());
                    JalvilixDebuger.d(TAG, "add one language:" + one.getLanguage() + " url:" + one.getUrl() + " format:" + one.getFormat() + " into the manager");
                }

                setupCcButton();
            }
        }
    }

    protected void setupCcButton() {
        JalvilixDebuger.d(TAG, "setupCcButton");
        // A null index list leaves the button without a click listener.
        CcManager.CloseCaptionIndex[] ccIndex = mCcManager.getIndexes();
        if (ccIndex != null) {
            JalvilixDebuger.d(TAG, "setupCcButton get lan number:" + ccIndex.length);
            float f = ((float) 80) * mScale;
            SetClosedCaptionFontSize();

            mCcButton.setImageResource(R.drawable.cc);
            JalvilixDebuger.d(TAG, "setupCcButton setup the click listener");
            mCcButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The language menu is built lazily on the first click, then opened or closed
                    // like the settings menu.
                    createCcMenu();
                    showControlOverlay();

                    JalvilixDebuger.d(TAG, "Click cc button");

                    int vi = mCcMenuListHolder.getVisibility();
                    if (vi != View.GONE && vi != View.INVISIBLE) {
                        JalvilixDebuger.d(TAG, "The cc menu is showing,close is");
                        mCcMenuListHolder.setVisibility(View.GONE);

                    } else {
                        showControlOverlay();
                        JalvilixDebuger.d(TAG, "The cc menu is not showing");
                        mVideoTitleView.setVisibility(View.GONE);
                        mVideoDescView.setVisibility(View.GONE);

                        // Visibility and positioning are posted so they run after the current
                        // click handling has finished.
                        runInMainThread(new Runnable() {
                            @Override
                            public void run() {
                                mCcMenuListHolder.setVisibility(View.VISIBLE);
                                mCcMenuListHolder.bringToFront();
                                setLanguageOptionsCoordinate();
                            }

                        });
                    }
                    showControlOverlay();
                }
            });
            JalvilixDebuger.d(TAG, "setupCcButton setup the click listener finish");
        } else {
            JalvilixDebuger.d(TAG, "caption cc no language, disable cc");
        }

        JalvilixDebuger.d(TAG, "setupCcButton Got " + (ccIndex == null ? 0 : ccIndex.length) + " languages ");
    }

    protected void createCcMenu() {

        // Built only once; later clicks reuse the items in mAllLanguageItems.
        if (mCcMenuCreated == false) {
            JalvilixDebuger.d(TAG, "createCcMenu");
            mCcMenuCreated = true;
            final CcManager.CloseCaptionIndex[] ccIndex = mCcManager.getIndexes();
            float menuFontSize = 18 * mScale;
            for (int i = 0; i < ccIndex.length; i++) {
                // Add a root layout so we can set background color
                RelativeLayout itemRel = new RelativeLayout(mContext);

                // Add text label of the language
                final TextView itemText = new TextView(mContext);

                RelativeLayout.LayoutParams itemTextLayout = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                itemTextLayout.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                itemTextLayout.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                itemText.setLayoutParams(itemTextLayout);
                itemText.setText(ccIndex[i].ui_showing_language);
                itemText.setTextSize(menuFontSize);

                itemRel.addView(itemText);

                LinearLayout.LayoutParams rl = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT

                );
                mCcMenuListHolder.addView(itemRel, rl);

                final int lanId = ccIndex[i].id;
                itemRel.setOnClickListener(new OnClickListener() {

                    public void onClick(View v) {
                        showControlOverlay();

                        // Index id -1 is the turn-off entry: it disables the manager and hides the
                        // caption view; any other id selects that language and shows captions.
                        if (lanId == -1) { // Turn off
                            mCcButton.setImageResource(R.drawable.cc);
                            mCcManager.enable(false);

                            unSelectAllCcMenuItems();
                            setSelectedCcMenuItems(itemText);
                            mCcView.setVisibility(View.GONE);
                        } else {
                            mCcButton.setImageResource(R.drawable.cc_selected);
                            mCcManager.selectLanguage(lanId);
                            mCcManager.enable(true);

                            unSelectAllCcMenuItems();
                            setSelectedCcMenuItems(itemText);
                            mCcView.setVisibility(View.VISIBLE);
                        }

                        // Close the language list
                        mCcMenuListHolder.setVisibility(View.GONE);
                    }
                });

                // The turn-off entry starts out highlighted, since captions begin disabled.
                if (lanId == -1) {
                    setSelectedCcMenuItems(itemText);
                }
                mAllLanguageItems.add(itemText);
            }
        }
    }

    /**
     * Positions both rating icons relative to the player, inset by 15 dp-scaled pixels from the
     * video's top-left and top-right corners. With scale 2 the inset is 30, so a video 100 px
     * below the player top puts the icons at topMargin 130.
     */
    private void setRatingImageCoordinate() {
        int[] videoViewLocation = new int[2];
        mVideoView.getLocationInWindow(videoViewLocation);

        int[] playerLocation = new int[2];
        this.getLocationInWindow(playerLocation);
        int margin = (int) (15.0 * mScale);

        RelativeLayout.LayoutParams ll = (RelativeLayout.LayoutParams) mLeftRating.getLayoutParams();
        ll.topMargin = videoViewLocation[1] - playerLocation[1] + margin;
        ll.leftMargin =videoViewLocation[0] - playerLocation[0] + margin;

        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mRightRating.getLayoutParams();
        rl.topMargin = videoViewLocation[1] - playerLocation[1] + margin;
        // The right icon's left margin subtracts its own width, which is zero until it has been
        // measured.
        rl.leftMargin = videoViewLocation[0] - playerLocation[0] + mVideoView.getWidth() - margin - mRightRating.getWidth();
        JalvilixDebuger.d(TAG,
                new StringBuffer().append("Location,player x:").append(playerLocation[0])
                        .append(" y:").append(playerLocation[1])
                        .append(", video x:").append(videoViewLocation[0])
                        .append(" y:").append(videoViewLocation[1])
                        .append(" player width:").append(this.getWidth())
                        .append(" right icon left margin:").append(rl.leftMargin)
                        .append(" right icon top margin:").append(rl.topMargin)
                        .toString()
        );
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Repositions the rating icons only when the size changes, such as after a rotation, not
        // on every measure pass.
        if (mOldWidth != this.getWidth() || mOldHeight != this.getHeight()) {
            mOldWidth = this.getWidth();
            mOldHeight = this.getHeight();
            setRatingImageCoordinate();
            JalvilixDebuger.d(TAG, "Rotation ..........");
        }
    }

    private void setLanguageOptionsCoordinate() {

        RelativeLayout.LayoutParams aa = (RelativeLayout.LayoutParams) mCcMenuListHolder.getLayoutParams();
        new Rect();

        int[] mbCoo = new int[2];
        mCcButton.getLocationInWindow(mbCoo);

        // Centers the menu on the button using its layout width; a button at x 400 with width 40
        // and a width of 200 gives leftMargin 420 - 100 = 320.
        int xCenterOfButton = mbCoo[0] + mCcButton.getWidth() / 2;

        aa.leftMargin = xCenterOfButton - aa.width / 2;

        JalvilixDebuger.d(TAG, "cc button left:" + String.valueOf(mbCoo[0]) + " aa width:" + aa.width + " mCcMenuListHolder w:" + mCcMenuListHolder.getWidth());
        JalvilixDebuger.d(TAG, "cc Center of the button:" + xCenterOfButton);
        JalvilixDebuger.d(TAG, "cc left margin of the options:" + aa.leftMargin + " xCenterOfButton " + xCenterOfButton);
    }

    private void setSettingsOptionsCoordinate(int optionHalfWidth) {

        RelativeLayout.LayoutParams aa = (RelativeLayout.LayoutParams) mSettingsMenuListHolder.getLayoutParams();
        new Rect();

        int[] mbCoo = new int[2];
        mSettingsButton.getLocationInWindow(mbCoo);

        int xCenterOfButton = mbCoo[0] + mSettingsButton.getWidth() / 2;

        // shift when the full screen button is hidden
        aa.leftMargin = xCenterOfButton - optionHalfWidth - (mScreenModeButtonEnable ? 0 : ((int)(20 * mScale)));

        JalvilixDebuger.d(TAG, "button left:" + String.valueOf(mbCoo[0]));
        JalvilixDebuger.d(TAG, "Center of the button:" + xCenterOfButton);
        JalvilixDebuger.d(TAG, "left margin of the options:" + aa.leftMargin);
    }

    private void setVolumeContainerCoordinate(){
        RelativeLayout.LayoutParams aa = (RelativeLayout.LayoutParams) mVolumeControlWrap.getLayoutParams();
        new Rect();

        int[] mbCoo = new int[2];

        // Uses the measured width, so this must run after the wrap has been laid out as visible,
        // which is why it is posted.
        int containerHalfWidth = mVolumeControlWrap.getWidth() / 2;

        mVolumeButton.getLocationInWindow(mbCoo);

        int xCenterOfButton = mbCoo[0] + mVolumeButton.getWidth() / 2;

        // shift when the full screen button is hidden
        aa.leftMargin = xCenterOfButton - containerHalfWidth - (mScreenModeButtonEnable ? 0 : ((int)(20 * mScale)));

        JalvilixDebuger.d(TAG, "volumn button left:" + String.valueOf(mbCoo[0]));
        JalvilixDebuger.d(TAG, "volumn Center of the button:" + xCenterOfButton);
        JalvilixDebuger.d(TAG, "volumn left margin of the options:" + aa.leftMargin + " containerHalfWidth:" + containerHalfWidth);
    }

    private void SetClosedCaptionFontSize() {
        int vw = mVideoView.getWidth();
        int vh = mVideoView.getHeight();
        // Caption text size is one twenty-fourth of the video's smaller side: 1280x720 gives 720 /
        // 24 = 30.
        int i = vw > vh ? vh : vw;
        mCcView.setTextSize(
                i / 24
        );
    }

    private void SetSettingsFontSize() {
        int vw = mVideoView.getWidth();
        int vh = mVideoView.getHeight();
    }

    /**
     * Resets every language item to the unselected text color; the selected one is then set with
     * setSelectedCcMenuItems.
     */
    private void unSelectAllCcMenuItems() {
        for (Iterator<TextView> i = mAllLanguageItems.iterator(); i.hasNext(); ) {
            View t = i.next();
            if (t instanceof TextView) {
                TextView tt = (TextView) t;
                tt.setBackgroundColor(0xFFFFFF);
                tt.setTextColor(0xFFFFFFFF);
            }
        }
    }

    private void setSelectedCcMenuItems(TextView tt) {
        tt.setBackgroundColor(0xFFFFFF);
        tt.setTextColor(0xFF0000AA);
    }

    private void setSelectedSettingsMenuItems(TextView tt) {
        tt.setBackgroundColor(0xFFFFFF);
        tt.setTextColor(0xFF0000AA);
    }

    /**
     * Same reset for the bitrate items, followed by setSelectedSettingsMenuItems on the chosen
     * one.
     */
    private void unSelectAllSettingsMenuItems() {
        for (Iterator<TextView> i = mAllSettingsItems.iterator(); i.hasNext(); ) {
            View t = i.next();
            if (t instanceof TextView) {
                TextView tt = (TextView) t;
                tt.setBackgroundColor(0xFFFFFF);
                tt.setTextColor(0xFFFFFFFF);
            }
        }
    }

    private Bitmap findRatingIcon() {
        if (mVideoJson.has("common")) {
            try {
                JSONObject common = mVideoJson.getJSONObject("common");
                String r = common.getString("rating");

                int ri = Integer.parseInt(r);

                if (common.has("subratings")) {
                    String subs = common.getString("subratings");
                    JalvilixDebuger.d(TAG, "sub rating string:" + subs);
                    if (subs.length() > 0) {
                        String[] ss = subs.split(",");
                        if (ss.length > 0) {
                            String subRating[] = new String[ss.length];
                            for (int i = 0; i < ss.length; i++) {
                                subRating[i] = ss[i].toLowerCase();
                                JalvilixDebuger.d(TAG, "Get a sub rating:" + subRating[i]);
                            }
                        }
                    }
                } else {
                    JalvilixDebuger.d(TAG, "can not find sub rating string");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    private void showRatingIcon() {

        // Shown after a one second delay so the video view has its final layout before the icons
        // are positioned; the show time starts then and hideRatingIcon measures from it.
        if (mRatingIcon != null) {
            JalvilixDebuger.d(TAG, "show rating");
            runDelayedInMainThread(1000, new Runnable() {
                @Override
                public void run() {
                    setRatingImageCoordinate();
                    mRatingLastShowTime = new Date().getTime();
                    mRatingIcon.setVisibility(View.VISIBLE);
                    mRatingIcon.bringToFront();
                    JalvilixDebuger.d(TAG, "delay show the rating icon last " + mRatingLastShowTime);
                }
            });
        }
    }

    private void hideRatingIcon(long now) {
        if (mRatingIcon != null && mRatingLastShowTime != 0) {

            // With a show time of 5000 and the icon shown at t, the tick after t + 5000 hides it
            // and zeroes the timer so it is hidden only once.
            if ((now - mRatingLastShowTime) > (mRatingShowTime)) {
                mRatingIcon.setVisibility(View.INVISIBLE);
                mRatingLastShowTime = 0;
                JalvilixDebuger.d(TAG, "Hide the rating icon,now " + now + " last " + mRatingLastShowTime + " time:" + mRatingShowTime);
            }
        }
    }

    /**
     * Shared setup for every play path; it writes the static Global.playerSetting that the rest of
     * the class reads.
     */
    protected void commonInit(PlayerSetting playerSetting) {

        Global.playerSetting = playerSetting;
        mHlsVideoPosition = 0;
        // Only turns HLS on, never off, so a setting that enables HLS overrides the mp4 check made
        // in playVideoUrl.
        if (Global.playerSetting.isHlsEnable()) {
            mHlsEnable = true;
        }

        // A setting that declares the activity ready lets playback start without waiting for
        // onResume.
        if (Global.playerSetting.isActivityReady()) {
            mActivityReady = true;
        }

        if (Global.playerSetting.isFullScreenButtonEnable()) {
            mScreenModeButtonEnable = true;
        } else {
            mScreenModeButtonEnable = false;
        }

        // The settings button is hidden for plain play calls; for demo plays prepareSettings
        // decides its visibility later.
        if (mDemo2Flag) {
            hack_mode = true;
        } else {
            mSettingsButton.setVisibility(View.GONE);
        }

        if (!mScreenModeButtonEnable) {
            mScreenModeButton.setVisibility(View.GONE);
        } else {
            mScreenModeButton.setVisibility(View.VISIBLE);
        }

        JalvilixDebuger.d(TAG, "full screen button:" + mScreenModeButtonEnable + " " + mScreenModeButton.getVisibility() + " View.GONE" + View.GONE + " View.VISIBLE:" + View.VISIBLE);

        getRatingIconBySetting();
        JalvilixLocateText.init(mContext, Global.playerSetting.getLanguage(), "es");

        // Starting in full screen needs an JalvilixRootLayout ancestor; without one only the icon
        // and flag change.
        if (Global.playerSetting.isFullScreenMode()) {
            switchToFullScreenMode(false);
        }

        // Runs last so the volume setup sees the setting installed above.
        prepareVolumeControl();
    }

    public void onStop() {
        JalvilixDebuger.d(TAG, "onStop");
        // Only the converter path stops playback here; a direct URL is left to the VideoView.
        if (mHLSServerStart) {
            JalvilixDebuger.d(TAG, "HLSConverter onStop");
            mVideoView.stopPlayback();
            HLSConverter.stop();
        }

        eventActivityStop();
    }

    public void onDestroy() {
        JalvilixDebuger.d(TAG, "onDestroy");

        // Clearing the handler ends the timer loop after the tick already posted.
        mTimeHandler = null;

        if (mHLSServerStart) {
            mVideoView.stopPlayback();
            JalvilixDebuger.d(TAG, "HLSConverter onDestroy");
            HLSConverter.destroy();
        }

        // The proxy is shut down and dropped so a later play creates a fresh one.
        if (mHttpProxyMananger != null) {
            mHttpProxyMananger.shutdown();
            mHttpProxyMananger = null;
        }
    }

    private void setHLSEventListener() {
        // Converter callbacks change fields directly but post every view change to the main
        // thread.
        HLSConverter.setEventListener(new HLSEventListener() {
            @Override
            public void resetPlayer(final String newUrl, long baseTime) { // Need change to the new url

                JalvilixDebuger.d(TAG, "ResetPlayer, new url:" + newUrl);

                // The base is set at once while the URL swap is posted, so the playhead can jump
                // for a tick before the new stream loads.
                mPlayheadBase = baseTime;

                runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hlsRestVideoUrl(newUrl);
                    }
                });
            }

            @Override
            public void videoComplete() {
                runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        JalvilixDebuger.d(TAG, "HLSConverter VideoComplete:");
                        // Arms the forced completion check, so the end is caught even if the
                        // player does not complete on its own.
                        mVideoNeedCompleteFlag = true;
                    }
                });
            }

            @Override
            public void errorOccurred(final int errorCode) {
                runInMainThread(new Runnable() {

                    @Override
                    public void run() {
                        Log.e(TAG, "HLSConverter ErrorOccurred:" + errorCode);
                        mVideoView.stopPlayback();

                        String message = "HLS error";
                        // Known converter codes get a readable message and everything else gets
                        // "HLS error"; all are reported as code 526 after playback stops.
                        if (errorCode == -30013) {
                            message = "Code:-30013 Your bandwidth is not high enough to stream this video";
                        } else if (errorCode == -30011) {
                            message = "Code:-30011Your wifi/3g connection is dropped. Please check your connection";
                        } else if (errorCode == -30012) {
                            message = "Code:-30012Unable to retrieve the playlist";
                        } else if (errorCode == -30014) {
                            message = "Code:-30014Internal processing error";
                        } else if (errorCode == -30015) {
                            message = "Code:-30015Communication protocol error";
                        }

                        onJalvilixPlayerError(526, message);
                    }
                });
            }

            @Override
            public void metadataReceived(byte[] metadata, long timestamp) {
                JalvilixDebuger.d(TAG, "MetadataReceived ts:" + timestamp + " json text length:" + metadata.length + " json text:" + new String(metadata));

                String caption = "";
                String timeStr = "";
                boolean isCaption = false;
                String _message = null;
                try {
                    // The payload is parsed as a query string, so "cmd=caption&text=Hello&ts=12.5"
                    // becomes a caption "Hello" at 12.5; parse failures are ignored and leave the
                    // defaults.
                    List<NameValuePair> kv = URLEncodedUtils.parse(new URI("?" + new String(metadata)), "utf-8");
                    for (NameValuePair one : kv) {
                        String name = one.getName();
                        String value = one.getValue();
                        JalvilixDebuger.d(TAG, "name:" + name + " value:" + value);

                        if ("text".equals(name)) {
                            caption = value;
                        } else if ("cmd".equals(name)) {
                            if ("caption".equals(value)) {
                                isCaption = true;
                            }
                        } else if ("ts".equals(name)) {
                            timeStr = value;
                        }
                    }
                } catch (Exception e) {
                }

                // Captions go to the live caption track in "en"; any other metadata is shown as a
                // short toast.
                if(isCaption) {
                    addLiveCloseCaption(timeStr, caption, "en");
                } else {
                    _message= "get a metadata event:" + timestamp + " json text[" + new String(metadata) + "]";
                }
                if (_message != null) {
                    final String message = _message;
                    runInMainThread(new Runnable() {
                        @Override
                        public void run() {
                            showMessage(message);
                        }
                    });
                }
            }

            @Override
            public void onNextUrlComingSoon() {
                // Marks the next onCompletion as a hand-over to a new URL.
                mHlsRestFlag = true;
            }

            @Override
            public void notifyVideoType(int videoType, int videoContentType) {
                JalvilixDebuger.d(TAG, "notifyVieoType videoType:" + videoType + " videoContentType:" + videoContentType);
                // Converter type 1 maps to 0 and anything else to 2, the value realPlayVideo
                // treats as live.
                if (videoType == 1) {
                    mVideoType = 0;
                } else {
                    mVideoType = 2;
                }
            }

            @Override
            public void onSeekCompleted(final String newUrl, long baseTime) {
                JalvilixDebuger.d(TAG, "onSeekCompleted, new url:" + newUrl + " base time:" + baseTime);

                mPlayheadBase = baseTime;
                runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Brings back the seek bar hidden in onStopTrackingTouch, then loads the
                        // URL for the seek target.
                        mSeekBar.setVisibility(View.VISIBLE);
                    }
                });

                runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hlsRestVideoUrl(newUrl);
                    }
                });
            }

            @Override
            public void onBitrateChanged(final String newUrl, long baseTime) {

                JalvilixDebuger.d(TAG, "onBitrateChanged, new url:" + newUrl + " base time:" + baseTime);
                mPlayheadBase = baseTime;
                runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hlsRestVideoUrl(newUrl);
                    }
                });
            }

            @Override
            public void notifyAvailableBitrates(Vector<Integer> bitrates, final int currentBitrate) {
                JalvilixDebuger.d(TAG, "notifyAvailableBitrates:" + bitrates.size());

                // Nothing changes for an empty list, and the existing menu stays.
                if (bitrates == null || bitrates.size() == 0) return;

                List<Integer> sorting = new ArrayList<Integer>(bitrates);
                Collections.sort(sorting);

                availableKbps = new ArrayList<String[]>();
                for (int bi : sorting) {
                    // Rates are sorted ascending and labelled in kbps: {1500000, 800000} becomes
                    // "800k" with url "hls800000", then "1500k" with url "hls1500000".
                    int bk = bi / 1000;
                    // the url part starts with "hls" so the settings menu switches the HLS bitrate instead of the url
                    final String[] bks = {(bk + "k"), ("hls" + bi)};

                    availableKbps.add(bks);
                }
                JalvilixDebuger.d(TAG, "notifyAvailableBitrates:" + availableKbps.size());
                // Prepare the setting menu
                runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The current label is built the same way, so 800000 selects "800k" in the
                        // rebuilt menu.
                        prepareSettings(availableKbps, (currentBitrate / 1000) + "k");
                    }
                });
            }

            public void onEvent(int eventType, Bundle eventDetail) {
            }
        });
    }

    private void showMessage(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stops the view and removes it from the frame; realPlayVideo adds it back and plays the new
     * URL.
     */
    public void hlsRestVideoUrl(String newUrl) {

        JalvilixDebuger.d(TAG, "HLSConverter Events:,remove the videoView from it's parent view ResetPlayer:" + newUrl);

        mVideoUrl = newUrl;
        mVideoView.stopPlayback();
        mVideoViewFrame.removeView(mVideoView);
        realPlayVideo();
    }

    public void onExposeMediaPlayer(MediaPlayer mp) {

        // Tracks the most recently prepared player.
        if (mCurrentMediaPlayer != mp) {
            mCurrentMediaPlayer = mp;
        }
    }

    private void setVideoViewHolderEventListener() {
        JalvilixDebuger.d(TAG, "surface setVideoViewHolderEventListener");

        // Surface lifecycle callbacks are forwarded to the hooks below for subclasses.
        mVideoView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                JalvilixDebuger.d(TAG, "surface Destroyed");
                videoSurfaceDestoryed();
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                JalvilixDebuger.d(TAG, "surface Created");
                videoSurfaceCreated();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
                JalvilixDebuger.d(TAG, "surface Changed,width:" + width + " height:" + height + " format:" + format);
            }
        });
    }

    protected void videoSurfaceCreated() {
        // will be override by the module which is interesting
    }

    protected void videoSurfaceDestoryed() {
        // will be override by the module which is interesting
    }

    /**
     * Live captions are dropped unless captions were enabled through prepareCaptions. The manager
     * and button are created on the first caption, and the button setup is posted to the main
     * thread.
     */
    protected void addLiveCloseCaption(String startTime, String caption, String lan) {
        JalvilixDebuger.d(TAG, "addLiveCloseCaption:" + caption + " at:" + startTime + " " + mCloseCaptionEnable + " this:" + this);

        if (!mCloseCaptionEnable) {
            JalvilixDebuger.d(TAG, "addLiveCloseCaption not enable");
            return;
        } else {
            boolean createManager = false;
            if (mCcManager == null) {
                JalvilixDebuger.d(TAG, "addLiveCloseCaption create cc manager");
                mCcManager = new CcManager();
                createManager = true;
            }

            CcBase cc = mCcManager.addOneLiveClosedCaption(lan);


            // A newly created manager needs its cc button set up
            if (createManager) {
                runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        setupCcButton();
                    }
                });
            }

            if (cc != null) {
                try {
                    // The start time string is parsed as seconds and mapped to a stream position
                    // by the converter; a bad number or a converter failure drops the caption
                    // silently.
                    long timePoint = HLSConverter.getPosition(Double.parseDouble(startTime));
                    cc.addLiveOne(timePoint, caption);
                } catch (Exception e) {
                }
            }
        }
    }

    public void setUserEventListener(final PlayerEvnetListener listener) {
        m_user_event_listener = listener;
    }

    /**
     * Always posts, even from the main thread, so the runnable runs after the current work
     * finishes; each call creates a new Handler on the context's main looper.
     */
    public void runInMainThread(Runnable r) {
        new Handler(mContext.getMainLooper()).post(r);
    }

    public void runDelayedInMainThread(long millis, Runnable r) {
        new Handler(mContext.getMainLooper()).postDelayed(r, millis);
    }

    private void onMetadataEvent(String meta, long timestamp){
        // Non-VAST metadata is read as name/value pairs, and a VAST payload is saved to a cache
        // file and parsed.
        if(Vast.isVastData(meta) == false){
            List<UriParser.UriParameter> result = UriParser.parsing(meta);
            StringBuffer sn = new StringBuffer("metadataParsed:");

            String payloadValue = null;
            boolean isBeacon = false;

            for (UriParser.UriParameter p : result) {

                sn.append("| name:").append(p.name).append(",value:").append(p.value);
                // A beacon fires whichever of type=beacon and payload comes second, so
                // "type=beacon&payload=abc" and "payload=abc&type=beacon" both call
                // onMetadataBeacon with "abc" once.
                if ("type".equals(p.name)) {
                    if ("cue_begin".equals(p.value)) {
                        onMetaDataCueBegin(timestamp);
                    } else if ("cue_end".equals(p.value)) {
                        onMetaDataCueEnd(timestamp);
                    } else if ("beacon".equals(p.value)) {
                        JalvilixDebuger.e(TAG, "get becaon");
                        isBeacon = true;
                        if(payloadValue != null){
                            onMetadataBeacon(payloadValue,timestamp);
                        }
                    }
                } else if ("payload".equals(p.name)) {
                    JalvilixDebuger.e(TAG, "get payload");
                    payloadValue = p.value;
                    if(isBeacon){
                        onMetadataBeacon(payloadValue,timestamp);
                    }
                }
            }
            JalvilixDebuger.d(TAG, sn.toString());
        } else {// get a VAST meta data

            try {
                debugSaveString2File("vast", new JSONObject(meta).optString("vast"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Vast vast = Vast.generateVaseFromJsonMetadata(meta);
            if (vast != null) {
                onJalvilixVastEvent(vast,timestamp);
            }
        }
    }

    /**
     * Empty hooks for beacons, cue markers and VAST events, overridden by subclasses.
     */
    protected void onMetadataBeacon(String payloadValue,long timestamp){}
    protected void onMetaDataCueEnd(long timestamp){}
    protected void onMetaDataCueBegin(long timestamp){}
    protected void onJalvilixVastEvent(Vast vast, long timestamp){}

    @Override
    public void onVideoEvent(int eventType, Bundle eventDetail) {
        // Event 100 carries metadata bytes and is ignored when empty. Event 101 carries a proxy
        // timestamp, and event 102 clears it.
        if (eventType == 100) {

            byte[] md = eventDetail.getByteArray("metadata");
            long timestamp = eventDetail.getLong("timestamp");

            if (md == null || md.length == 0) return;

            String meta = new String(md);
            onMetadataEvent(meta,timestamp);
        } else if (eventType == 101) {
            if (eventDetail != null) {
                long tempt = eventDetail.getLong("timestamp");
                // The first timestamp is kept until one arrives more than an hour earlier: stored
                // 5000000 and new 1000000 differ by 4000000 > 3600000, so the new one replaces it.
                if(mBasicProxyM3u8Time < 0 || (mBasicProxyM3u8Time - tempt) > 3600000){
                    long oldt = mBasicProxyM3u8Time;
                    mBasicProxyM3u8Time = tempt;
                    JalvilixDebuger.d(TAG, "mCurrTimestamp mBasicProxyM3u8Time:" + mBasicProxyM3u8Time + " older:" + oldt);
                }
            }
        } else if (eventType == 102) {
            mBasicProxyM3u8Time = -1;
        }
    }

    protected void debugSaveString2File(String fnHead, String content) {
        File cacheFolder = mContext.getCacheDir();

        // The file name is the prefix plus the current time in ms, so each call writes a new file
        // in the cache folder.
        File outputFile = new File(cacheFolder, fnHead + new Date().getTime());
        try {
            FileOutputStream fo = new FileOutputStream(outputFile);
            fo.write(content.getBytes());
            fo.close();
            JalvilixDebuger.d(TAG, "debug write file:" + outputFile.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean switch2BackupVideoUrl() {
        // Toggles between the two URLs, so repeated errors alternate between them: playing the
        // backup switches to the primary, and anything else switches to the backup. Returns false
        // when either URL is unknown.
        if (mBackupVideoUrl != null && mPrimVideoUrl != null) {
            if (mVideoUrl.equals(mBackupVideoUrl)) {
                mVideoUrl = mPrimVideoUrl;
            } else {
                mVideoUrl = mBackupVideoUrl;
            }
            runInMainThread(new Runnable() {
                @Override
                public void run() {
                    realPlayVideo();
                }
            });
            return true;
        }
        return false;
    }

    class TempCloseCaption {

        public String message;
        public long time;

        public TempCloseCaption(String m, long t) {
            message = m;
            time = t;
        }
    }
}

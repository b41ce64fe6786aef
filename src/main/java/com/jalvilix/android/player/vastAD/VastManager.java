/*
 * Runs a VAST pre-roll ahead of the main content. start fetches the ad XML in the background, and
 * the parsed Vast decides whether an image companion is loaded and whether its first media file
 * plays in a separate ad player added over the content view. Failed fetches, failed parses, ads
 * with nothing to play, playback errors and completion call afterPlayAD so the content player
 * resumes. While the ad runs, play-head updates become tracking pings and taps open the
 * click-through.
 */
package com.jalvilix.android.player.vastAD;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;

import com.jalvilix.android.player.JalvilixAdPlayer;
import com.jalvilix.android.player.JalvilixBasicAdManager;
import com.jalvilix.android.player.JalvilixPlayer;
import com.jalvilix.android.player.Global;
import com.jalvilix.android.player.companion.Companion;
import com.jalvilix.android.player.metadata.Vast;
import com.jalvilix.android.player.metadata.VastXmlParser;
import com.jalvilix.android.player.util.JalvilixDebuger;
import com.jalvilix.android.player.util.SimpleHttp;
import com.jalvilix.android.player.util.TrackerPing;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class VastManager extends JalvilixBasicAdManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String TAG = "VastManager";
    /**
     * The content player is notified through beforePlayAD and afterPlayAD and also supplies the
     * companion holder, the main-thread runner and the activity.
     */
    private JalvilixPlayer mContentPlayer;
    private JalvilixAdPlayer mPlayer;
    private Companion companion = null;

    private ViewGroup mContentVideoViewHolder;
    /**
     * True only between a successful start of the ad video and its completion or error;
     * onVideoClick and the pause handling depend on it.
     */
    private boolean mVastPlaying;
    private boolean mPlayingPause;
    private List<VastVideoInfo> allMMpVideo;
    protected Vast mVast;

    public VastManager(Context nContext, JalvilixPlayer nSmp, ViewGroup mVideoViewFrame) {
        mContentPlayer = nSmp;
        mPlayer = new JalvilixAdPlayer(nContext);
        mPlayer.setManager(this);
        this.mContentVideoViewHolder = mVideoViewFrame;
        this.mVastPlaying = false;
    }

    public boolean isEnable() {
        return Global.playerSetting.isFreeWheelLiveServerSideEnable();
    }

    public void start() {
        if (!isEnable()) {
            JalvilixDebuger.d(TAG, "vast is not enable");
            mContentPlayer.afterPlayAD();
        } else {
            JalvilixDebuger.d(TAG, "vast is  enable");
            String url = "http://29773.v.fwmrm.net/ad/p/1?nw=171224&mode=live&prof=171224:demo_ss_testing&caid=DEMO_live_12345&csid=ss_test&resp=vmap1&flag=+amcb+exvt+slcb+sltp&vip=10.0.1.3&vdur=600&;;ptgt=s&slid=728x90-image&w=728&h=90&flag=+cmpn;ptgt=a&slid=pre&tpcl=PREROLL";
            loadingVast(url);
        }
    }

    private void loadingVast(String url) {
        JalvilixDebuger.d(TAG, "vast url:" + url);
        // Clearing the earlier Vast and companion first keeps a previous ad's data from being
        // reused if this load fails.
        mVast = null;
        companion = null;

        SimpleHttp sh = new SimpleHttp(false, "", new SimpleHttp.HttpInputStreamReader() {

            @Override
            public String httpInputReady(String cId, InputStream input) {
                try {
                    mVast = VastXmlParser.parseVastXml(input, "1");
                    if (mVast.static_resource != null && mVast.static_resource.length() > 0) {
                        companion = new Companion(2);
                        companion.setM_static_resource(mVast.static_resource);
                        // The companion's click target is the ad's first click-through URL, or
                        // null when it has none.
                        companion.setM_click_url(mVast.click_thoughs != null && mVast.click_thoughs.size() > 0 ? mVast.click_thoughs.get(0) : null);
                        companion.setM_width(mVast.companion_width);
                        companion.setM_height(mVast.companion_height);
                        companion.setM_static_type(mVast.static_type);
                    }
                    else
                    {
                        JalvilixDebuger.d(TAG, "companion is not available");
                    }

                } catch (Exception e) {
                    // A parse failure returns to the content at once, skipping both the companion
                    // and playback.
                    mContentPlayer.afterPlayAD();
                    return null;
                }
                // The companion is requested independently of the video, even when the ad has no
                // media file to play.
                if (companion!=null) {
                    JalvilixDebuger.d(TAG, "companion found in xml, try to load it");
                    loadCompanion();
                }
                // With no media file the content resumes straight away; otherwise playback moves
                // on to playVastUrl.
                if (mVast == null || mVast.media_fies.size() <= 0) {
                    mContentPlayer.afterPlayAD();
                } else {
                    playVastUrl();
                }
                return null;
            }

            @Override
            public String httpInputException(String cId, Exception e) {
                mContentPlayer.afterPlayAD();
                return null;
            }
        });
        sh.execute(new String[]{url});

    }


    protected void loadCompanion() {

        ViewGroup holder =mContentPlayer.getCompanionHolder();
        JalvilixDebuger.d(TAG, "get the companion holder:" + holder);
        // Without a holder from the content player there is nowhere to show the companion, so
        // nothing is fetched.
        if (holder != null) {
            String type=companion.getM_static_type();
            // Only types starting with "image" in any letter case are handled, for example
            // "image/png" or "IMAGE/JPEG"; anything else is only logged.
            if (type!=null && type.toLowerCase().indexOf("image")==0) {
                String url=companion.getM_static_resource();
                JalvilixDebuger.d(TAG, "vast companion url:"+url);
                SimpleHttp sh = new SimpleHttp(false, "", new SimpleHttp.HttpInputStreamReader() {

                    @Override
                    public String httpInputReady(String cId, InputStream input) {
                        try {
                            JalvilixDebuger.d(TAG, "companion bitmap loaded");
                            Bitmap pic = BitmapFactory.decodeStream(input);
                            // The decoded bitmap is passed on with 350 by 350 and the companion's
                            // click URL; any error here is only printed.
                            mContentPlayer.setCompanionPicture(pic,350,350,companion.getM_click_url());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public String httpInputException(String cId, Exception e) {
                        // A failed companion fetch is ignored and leaves the ad video unaffected.
                        return null;
                    }
                });
                sh.execute(new String[]{url});
            } else {
                JalvilixDebuger.d(TAG, "vast companion is not the image:"+type);
            }

        }

    }


    /**
     * Plays the first media file of the loaded VAST in the ad player,
     * or returns to the content if there is none.
     */

    protected void playVastUrl() {
        if (mVast != null && mVast.media_fies != null && mVast.media_fies.size() != 0) {
            final String url = mVast.media_fies.get(0);
            // The view changes and playback are posted to the main thread; url is captured
            // beforehand as a final local for the Runnable.
            mContentPlayer.runInMainThread(new Runnable() {
                public void run() {
                    // The content player is notified and given the Vast before the ad view is
                    // added to the holder and started.
                    mContentPlayer.beforePlayAD();
                    mContentPlayer.setPreRollVast(mVast);
                    mContentVideoViewHolder.addView(mPlayer);
                    // Playback errors are logged; the ad view is then removed and content resumes.
                    boolean started = false;
                    try {
                        mPlayer.playVideoUrl(url, 0);
                        started = true;
                    } catch (IllegalArgumentException e1) {
                        e1.printStackTrace();
                    } catch (SecurityException e1) {
                        e1.printStackTrace();
                    } catch (IllegalStateException e1) {
                        e1.printStackTrace();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                    mVastPlaying = started;
                    if (!started) {
                        mContentVideoViewHolder.removeView(mPlayer);
                        mContentPlayer.afterPlayAD();
                    }
                }
            });
        } else {
            mContentPlayer.afterPlayAD();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        JalvilixDebuger.e(TAG, "MMP player error!");
        // Returning true tells MediaPlayer the error was handled, so it does not also call the
        // completion listener (which would resume content a second time).
        mContentVideoViewHolder.removeView(mPlayer);
        mContentPlayer.afterPlayAD();
        mVastPlaying = false;
        return true;
    }

    /**
     * Handles video completion - starts up the main content video
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        JalvilixDebuger.d(TAG, "MMP player finished!");
        // The view is removed and the flag cleared before afterPlayAD, so content resumes with no
        // ad view left and taps stop counting as ad clicks.
        mContentVideoViewHolder.removeView(mPlayer);
        mVastPlaying = false;
        mContentPlayer.afterPlayAD();
    }

    public boolean onVideoClick() {
        boolean re = false;
        // Returns true whenever the ad is playing, even with no click-through URL, so the tap is
        // consumed; only the first click-through opens, through an ACTION_VIEW intent.
        if (mVastPlaying) {
            if (mVast.click_thoughs != null && mVast.click_thoughs.size() > 0) {
                String clickThrough = mVast.click_thoughs.get(0);
                Uri uri = Uri.parse(clickThrough);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
                mContentPlayer.activity.startActivity(launchBrowser);
            }
            re = true;
        }
        return re;
    }

    /**
     * This method is called if the specified activity has just been resumed.
     */
    public void onActivityResume() {
        JalvilixDebuger.d(TAG, "vast video activity resume");
        // Only clears the pause flag; nothing is called on mPlayer here.
        if (mVastPlaying && mPlayingPause && mPlayer != null) {
            JalvilixDebuger.d(TAG, "vast video resume");
            mPlayingPause = false;
        }
    }

    /**
     * This method is called if the specified activity has just been paused.
     */
    public void onActivityPause() {
        JalvilixDebuger.d(TAG, "vast video activity pause");
        if (mVastPlaying) {
            JalvilixDebuger.d(TAG, "vast video pause");
            mPlayingPause = true;
        }
        // The ad player is told about the pause whether or not an ad is playing.
        mPlayer.onActivityPause();
    }

    @Override
    public void onPlayHeaderUpdate(long position) {
        if (mVast != null) {
            // The Vast supplies the tracking URLs due at this position, and each is queued to
            // TrackerPing, which sends them on its own thread instead of this callback's.
            List<String> pings = mVast.getTimeLinePing(position);
            if (pings != null) {
                for (String ping : pings) {
                    TrackerPing.ping(ping);
                }
            }
        }
    }
}

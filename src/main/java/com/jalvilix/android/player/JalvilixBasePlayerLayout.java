/*
 * Inflates the player layout resource into this FrameLayout and binds most of its child views by
 * id into public fields, so other player code can reach them directly. Binding runs once, from
 * every constructor, after the layout is inflated. An id missing from the layout leaves its field
 * null and logs an error naming the field, so callers must null-check views that a custom layout
 * may omit. Some fields are not bound here and stay null unless other code sets them: the like,
 * watch-list and done buttons, the free wheel remainder pair, the TV logo and all the bitmaps.
 * Theme name and display density are static and shared by all instances.
 */
package com.jalvilix.android.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalvilix.android.player.util.JalvilixDebuger;
import com.jalvilix.android.wedgie.JalvilixSeekBar;
import com.jalvilix.android.wedgie.JalvilixVolumeControlBar;
import com.jalvilix.android.wedgie.ArrowLinearLayout;
import com.jalvilix.android.wedgie.LoadingAnimationView;

/**
 * 
 * User CAN simply edit this file to customization the layout.
 * 
 * When the look is changed, id CAN NOT be changed.
 * 
 * 
 */
public class JalvilixBasePlayerLayout extends FrameLayout {
    /**
     * Tag used for the not-found error log.
     */
    public static final String TAG = "JalvilixBasePlayerLayout";
    /**
     * current theme name
     */
    public static String mThemeName = "default";
    /**
     * display density
     */
    public static float mScale; // scale
    /**
     * root layout
     */
    public JalvilixRootLayout mLayoutRoot;
    /**
     * main overlay holder
     */
    public ViewGroup mControlOverlay; // main overlay holder
    /**
     * bottom bar layout
     */
    public LinearLayout mControlBottomBar; // bottom bar layout
    /**
     * volume controller layout
     */
    public ArrowLinearLayout mVolumeControlWrap; // volume controller.
    /**
     * volume adjust bar
     */
    public JalvilixVolumeControlBar mVolumeController;

    /**
     * video view frame
     */
    public ViewGroup mVideoViewFrame;
    /**
     * video view
     */
    public VideoView mVideoView;
    /**
     * video duration time textview
     */
    public TextView mVideoDurationTimeTextView;
    /**
     * played time textview
     */
    public TextView mPlayedTimeTextView;
    /**
     * remaining time textview
     */
    public TextView mRemainingTimeTextView;
    /**
     * seek bar
     */
    public JalvilixSeekBar mSeekBar;

    /**
     * play/pause button
     */
    public ImageView mPlayPauseButton;
    /**
     * replay image, to replay the video
     */
    public ImageView mReplayImage;
    /**
     * like button
     */
    public ImageView mLikeButton;
    /**
     * share button
     */
    public ImageView mShareButton;
    /**
     * volume button
     */
    public ImageView mVolumeButton;
    /**
     * WatchList button
     */
    public ImageView mWatchListButton;
    /**
     * closed caption/subtitle
     */
    public ImageView mCcButton;
    /**
     * settings button
     */
    public ImageView mSettingsButton;
    /**
     * screen mode(half/full) button
     */
    public ImageView mScreenModeButton;
    /**
     * Done button
     */
    public Button mDoneButton;

    /**
     * Live icon
     */
    public View mLiveIcon;
    /**
     * closed caption/subtitle menu list
     */
    public ArrowLinearLayout mCcMenuListHolder;
    /**
     * settings menu list
     */
    public ScrollView mSettingsMenuListHolder;
    /**
     * video title view
     */
    public TextView mVideoTitleView;
    /**
     * video description view
     */
    public TextView mVideoDescView;
    /**
     * facebook share button
     */
    public ImageView mShareFacebookView;
    /**
     * twitter share button
     */
    public ImageView mShareTwitterView;

    /**
     * Holder for the share targets; it is cast to ArrowLinearLayout, so the share_menu element
     * must be that type.
     */
    public ArrowLinearLayout mShareMenu;
    /**
     * Like-state images; this class never assigns them.
     */
    public Bitmap mLikedImage;
    public Bitmap mUnlikedImage;

    /**
     * Outermost wrapper, bound from jalvilix_player_wrapper; the layout must declare it as a
     * RelativeLayout.
     */
    public RelativeLayout mWrapper;

    /**
     * Watch-list state images; this class never assigns them.
     */
    public Bitmap mWatchListAddImage;
    public Bitmap mWatchListUnAddImage;

    // volume icon
    public Bitmap mVolumeMute;
    public Bitmap mVolumeLow;
    public Bitmap mVolumeMedium;
    public Bitmap mVolumeHigh;

    // free whell remainder
    public TextView mFreeWheelRemainder;
    /**
     * initCustomLayout never looks up this holder or the remainder text above it, so both stay
     * null here.
     */
    public LinearLayout mFreeWheelRemainderHolder;
    public LoadingAnimationView mLoadAnimation; // for loading stream
    /**
     * Rating images bound from left_rating and right_rating; each is checked separately, so one
     * can be missing without the other.
     */
    public ImageView mLeftRating;
    public ImageView mRightRating;

    // Top center
    public LinearLayout mFreeWheelRemainderTopHolder;
    /**
     * Text inside the top holder; the top and bottom pairs are looked up independently.
     */
    public TextView mFreeWheelRemainderTop;

    // Bottom Center
    public LinearLayout mFreeWheelRemainderBottomHolder;
    public TextView mFreeWheelRemainderBottom;

    /**
     * Closed-caption text view bound from closed_caption, separate from the mCcButton toggle.
     */
    public TextView mCcView;

    /**
     * Not looked up in initCustomLayout, so it stays null unless it is set elsewhere.
     */
    public ImageView mTVLogo;

    /**
     * Every constructor ends in initCustomLayout, so views are inflated and bound whether the
     * layout is created in code or from XML.
     */
    public JalvilixBasePlayerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initCustomLayout(context);
    }

    public JalvilixBasePlayerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCustomLayout(context);
    }

    public JalvilixBasePlayerLayout(Context context) {
        super(context);
        initCustomLayout(context);
    }

    /**
     * Sets the theme name.
     * 
     * @param name
     */
    public static void setTheme(String name) {
        // Static, so the name is shared by all layouts; nothing in this class reads it.
        mThemeName = name;
    }

    /**
     * Order matters: loadPlayerLayout must add the inflated tree before any findViewById, or every
     * lookup returns null. A subclass may override loadPlayerLayout to inflate its own layout, but
     * it must keep the same ids and view types, because each lookup below casts to a fixed class.
     */
    protected void initCustomLayout(Context context) {
        // Density is stored in a static field, so the most recently built layout sets the value
        // seen by all.
        mScale = getResources().getDisplayMetrics().density;

        // Load layout & color theme
        loadPlayerLayout(context);
        // Fetch all views that we will expose
        // Free wheel time remainder
        mFreeWheelRemainderTopHolder = null;
        // findViewById searches the whole inflated tree below this frame, so an id does not have
        // to belong to a direct child.
        mFreeWheelRemainderTopHolder = (LinearLayout) this.findViewById(R.id.free_wheel_time_remainder_top_holder);
        if (mFreeWheelRemainderTopHolder == null)
            reportNoFound2Log("mFreeWheelRemainderTopHolder");
        mFreeWheelRemainderTop = null;
        mFreeWheelRemainderTop = (TextView) this.findViewById(R.id.free_wheel_remainder_top);
        if (mFreeWheelRemainderTop == null)
            reportNoFound2Log("mFreeWheelRemainderTop");

        mFreeWheelRemainderBottomHolder = null;
        mFreeWheelRemainderBottomHolder = (LinearLayout) this.findViewById(R.id.free_wheel_time_remainder_bottom_holder);
        if (mFreeWheelRemainderBottomHolder == null)
            reportNoFound2Log("mFreeWheelRemainderBottomHolder");
        mFreeWheelRemainderBottom = null;
        mFreeWheelRemainderBottom = (TextView) this.findViewById(R.id.free_wheel_remainder_bottom);
        if (mFreeWheelRemainderBottom == null)
            reportNoFound2Log("mFreeWheelRemainderBottom");

        mLeftRating = null;
        mLeftRating = (ImageView) this.findViewById(R.id.left_rating);
        if (mLeftRating == null)
            reportNoFound2Log("mLeftRating");
        mRightRating = null;
        mRightRating = (ImageView) this.findViewById(R.id.right_rating);
        if (mRightRating == null)
            reportNoFound2Log("mRightRating");

        mLoadAnimation = null;
        mLoadAnimation = (LoadingAnimationView) this.findViewById(R.id.loading_animation);
        if (mLoadAnimation == null)
            reportNoFound2Log("mLoadAnimation");

        mControlOverlay = null;
        // Cast to RelativeLayout even though the field is a ViewGroup; if control_panel is any
        // other type, construction throws ClassCastException.
        mControlOverlay = (RelativeLayout) this.findViewById(R.id.control_panel);
        if (mControlOverlay == null)
            reportNoFound2Log("mControlOverlay");

        mShareButton = null;
        mShareButton = (ImageView) this.findViewById(R.id.share_button);
        if (mShareButton == null)
            reportNoFound2Log("mShareButton");

        mControlBottomBar = null;
        mControlBottomBar = (LinearLayout) this.findViewById(R.id.bottom_bar);
        if (mControlBottomBar == null)
            reportNoFound2Log("mControlBottomBar");

        mPlayPauseButton = null;
        mPlayPauseButton = (ImageView) this.findViewById(R.id.play_button);
        if (mPlayPauseButton == null)
            reportNoFound2Log("mPlayPauseButton");

        mLiveIcon = null;
        // Any View type is accepted for the live icon.
        mLiveIcon = (View) this.findViewById(R.id.live_icon);
        if (mLiveIcon == null)
            reportNoFound2Log("mLiveIcon");

        mPlayedTimeTextView = null;
        mPlayedTimeTextView = (TextView) this.findViewById(R.id.played_time);
        if (mPlayedTimeTextView == null)
            reportNoFound2Log("mPlayedTimeTextView");

        mSeekBar = null;
        // The layout must declare seek_bar as a JalvilixSeekBar, or the cast throws.
        mSeekBar = (JalvilixSeekBar) this.findViewById(R.id.seek_bar);
        if (mSeekBar == null)
            reportNoFound2Log("mSeekBar");

        mRemainingTimeTextView = null;
        mRemainingTimeTextView = (TextView) this.findViewById(R.id.rest_time);
        if (mRemainingTimeTextView == null)
            reportNoFound2Log("mRemainingTimeTextView");

        mVideoDurationTimeTextView = null;
        mVideoDurationTimeTextView = (TextView) this.findViewById(R.id.video_duration);
        if (mVideoDurationTimeTextView == null)
            reportNoFound2Log("mVideoDurationTimeTextView");

        mVolumeButton = null;
        mVolumeButton = (ImageView) this.findViewById(R.id.volume_botton);
        if (mVolumeButton == null)
            reportNoFound2Log("mVolumeButton");

        mCcButton = null;
        mCcButton = (ImageView) this.findViewById(R.id.cc_button);
        if (mCcButton == null)
            reportNoFound2Log("mCcButton");

        mSettingsButton = null;
        mSettingsButton = (ImageView) this.findViewById(R.id.setting_button);
        if (mSettingsButton == null)
            reportNoFound2Log("mSettingsButton");

        mScreenModeButton = null;
        mScreenModeButton = (ImageView) this.findViewById(R.id.screen_button);
        if (mScreenModeButton == null)
            reportNoFound2Log("mScreenModeButton");

        mCcMenuListHolder = null;
        // Both popup holders, this one and the volume wrap below, must be ArrowLinearLayout in the
        // layout.
        mCcMenuListHolder = (ArrowLinearLayout) this.findViewById(R.id.cc_menu_holder);
        if (mCcMenuListHolder == null)
            reportNoFound2Log("mCcMenuListHolder");

        mSettingsMenuListHolder = null;
        // The settings menu must be a ScrollView.
        mSettingsMenuListHolder = (ScrollView) this.findViewById(R.id.setting_menu_holder);
        if (mSettingsMenuListHolder == null)
            reportNoFound2Log("mSettingsMenuListHolder");

        mVideoTitleView = null;
        mVideoTitleView = (TextView) this.findViewById(R.id.video_title);
        if (mVideoTitleView == null)
            reportNoFound2Log("mVideoTitleView");

        mVideoDescView = null;
        mVideoDescView = (TextView) this.findViewById(R.id.video_description);
        if (mVideoDescView == null)
            reportNoFound2Log("mVideoDescView");

        mVolumeControlWrap = null;
        mVolumeControlWrap = (ArrowLinearLayout) this.findViewById(R.id.volume_control_wrap);
        if (mVolumeControlWrap == null)
            reportNoFound2Log("mVolumeControlWrap");

        mVolumeController = null;
        mVolumeController = (JalvilixVolumeControlBar) this.findViewById(R.id.volume_controller);
        if (mVolumeController == null)
            reportNoFound2Log("mVolumeController");
        mShareMenu = null;
        mShareMenu = (ArrowLinearLayout) this.findViewById(R.id.share_menu);
        if (mShareMenu == null)
            reportNoFound2Log("mShareMenu");

        mShareFacebookView = null;
        mShareFacebookView = (ImageView) this.findViewById(R.id.share_facebook);
        if (mShareFacebookView == null)
            reportNoFound2Log("mShareFacebookView");

        mShareTwitterView = null;
        mShareTwitterView = (ImageView) this.findViewById(R.id.share_twitter);
        if (mShareTwitterView == null)
            reportNoFound2Log("mShareTwitterView");

        mReplayImage = null;
        mReplayImage = (ImageView) this.findViewById(R.id.replay_botton);
        if (mReplayImage == null)
            reportNoFound2Log("mReplayImage");

        mCcView = null;
        mCcView = (TextView) this.findViewById(R.id.closed_caption);
        if (mCcView == null)
            reportNoFound2Log("mCcView");

        mWrapper = null;
        mWrapper = (RelativeLayout) this.findViewById(R.id.jalvilix_player_wrapper);
        if (mWrapper == null)
            reportNoFound2Log("mWrapper");

        mVideoViewFrame = null;
        // A plain ViewGroup cast, so any container type works for video_frame.
        mVideoViewFrame = (ViewGroup) this.findViewById(R.id.video_frame);
        if (mVideoViewFrame == null)
            reportNoFound2Log("mVideoViewFrame");

        mVideoView = null;
        // Must be a VideoView; content playback uses this view, not the ad SurfaceView.
        mVideoView = (VideoView) this.findViewById(R.id.video_view);
        if (mVideoView == null)
            reportNoFound2Log("mVideoView");
    }

    /**
     * Inflates with no parent, so the root's own layout_ attributes are not applied. addView then
     * gives it FrameLayout's default params, which match the parent in both directions.
     */
    protected void loadPlayerLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.jalvilix_android_sdk_player, null);
        addView(root);
    }

    /**
     * If user name elements wrongly, then this function can help to find the
     * error.
     * 
     * @param element
     */
    private void reportNoFound2Log(String element) {
        // Logs at error level and returns; construction carries on with the field left null.
        JalvilixDebuger.e(TAG, "can not find this elment in xml:" + element);
    }
}

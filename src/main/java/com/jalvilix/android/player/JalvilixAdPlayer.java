/*
 * Plays an ad video on this SurfaceView, building a new MediaPlayer each time the surface is
 * created and loading the stored url into it. surfaceDestroyed saves the playback position and
 * releases the player. onPrepared starts playback, starts the play-head loop in run that reports
 * the position to the manager every 100 ms, and seeks back to the saved position. Completion and
 * error events from each player go to the manager that was set before surfaceCreated ran. When the
 * video size is reported, the view is resized to fit the video's aspect ratio inside its current
 * bounds.
 */
package com.jalvilix.android.player;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TableRow;

import com.jalvilix.android.player.util.JalvilixDebuger;

import java.io.IOException;

/**
 * @class JalvilixAdPlayer
 * 
 * Surface-backed player for ad videos.
 * 
 * For the current video url, it will release/recreate the player whenever the surface is created.
 */
public class JalvilixAdPlayer extends SurfaceView implements SurfaceHolder.Callback,OnPreparedListener, OnSeekCompleteListener, Runnable, OnVideoSizeChangedListener {
	private final static String TAG = "JalvilixAdPlayer";
	/**
	 * Interval in milliseconds between play-head reports posted by run.
	 */
	private final static int TIME_UPDATE = 100;
	private MediaPlayer mMediaPlayer;
	/**
	 * Position in milliseconds to seek to after prepare; 0 means start from the beginning with no
	 * seek. Set by playVideoUrl or saved in surfaceDestroyed.
	 */
	private int mCurrentPosition;
	private int mVideoWidth;
	private int mVideoHeight;
	private JalvilixBasicAdManager mManager;
	/**
	 * Handler bound to the thread that built the view; it carries both the repeating play-head
	 * runnable (this) and the posted error report.
	 */
	private Handler mTimeHanler;
	/**
	 * Url loaded into each new player in surfaceCreated; null until playVideoUrl is called.
	 */
	private String mVideoUrl;

	public JalvilixAdPlayer(Context context) {
		super(context);
		init();
	}

	public JalvilixAdPlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public JalvilixAdPlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Starts as wrap-content; onVideoSizeChanged later overwrites the width and height of
		// these params.
		TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		this.setLayoutParams(layoutParams);
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		mCurrentPosition = 0;
		mMediaPlayer = null;
		mVideoUrl = null;
		mTimeHanler = new Handler();
	}
	
	public void setManager(JalvilixBasicAdManager manager)
	{
		mManager = manager;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		JalvilixDebuger.d(TAG, "surfaceChanged videoInfo," + "format:" + format + " width:" + width + " height:" + height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		JalvilixDebuger.d(TAG, "surfaceCreated, currentPoision:" + mCurrentPosition);
		// The old player is released first, so only one MediaPlayer holds the surface at a time.
		if (mMediaPlayer != null)
		{
			mMediaPlayer.release();
		}
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(mManager);
		mMediaPlayer.setOnErrorListener(mManager);
		mMediaPlayer.setDisplay(holder);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnSeekCompleteListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
		// Size is reset to zero until onVideoSizeChanged reports the new video's dimensions.
		mVideoWidth = 0;
		mVideoHeight = 0;
		// Without a url nothing is loaded yet, and playVideoUrl loads it later. A load error is
		// reported to the manager as a playback error, posted so that the view is not removed
		// inside this callback.
		if (mVideoUrl != null) {
			try {
				mMediaPlayer.setDataSource(mVideoUrl);
				mMediaPlayer.prepare();
				// A successful prepare returns here, so the error report below runs only after one
				// of the catches.
				return;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Captures this player so the posted error names the instance that failed, even if the
			// surface is rebuilt before the post runs.
			final MediaPlayer failed = mMediaPlayer;
			mTimeHanler.post(new Runnable() {
				@Override
				public void run() {
					mManager.onError(failed, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
			});
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			// The position is read before release so the next onPrepared can seek back to it.
			mCurrentPosition = mMediaPlayer.getCurrentPosition();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// Stops the play-head loop; run would also stop itself on its next tick once it sees the
		// null player.
		mTimeHanler.removeCallbacks(this);
	}

	/**
	 * A negative startPoint keeps the saved position. If no surface has been created yet, only the
	 * url is stored and surfaceCreated loads it later. Otherwise it loads into the current player,
	 * and load failures are thrown to the caller.
	 */
	public void playVideoUrl(String url, int startPoint) throws IllegalArgumentException, SecurityException, IllegalStateException, IOException {
		mVideoUrl = url;
		if (startPoint >= 0) {
			mCurrentPosition = startPoint;
		}
		if (mMediaPlayer == null) {
			return;
		}
		mMediaPlayer.setDataSource(mVideoUrl);
		mMediaPlayer.prepare();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		JalvilixDebuger.d(TAG, "onPrepared");
		// The play-head loop and playback start at once; a saved position is applied by a seek
		// posted 100 ms later.
		mTimeHanler.postDelayed(this, TIME_UPDATE);
		mp.start();

		if (mCurrentPosition != 0)
		{
			final MediaPlayer lp = mp;
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The seek is skipped if the surface was destroyed or rebuilt in the meantime
					// and this player is no longer current.
					if (mMediaPlayer != lp) {
						return;
					}
					JalvilixDebuger.d(TAG, "seek to :" + mCurrentPosition);
					lp.seekTo(mCurrentPosition);
				}
			}, 100);
		}
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		JalvilixDebuger.d(TAG, "onSeekComplete");
		// Resumes playback after each seek completes.
		mp.start();
	}
	
	public void onActivityPause()
	{
		
	}

	@Override
	public void run() {
		// The loop ends once the player is released or no manager is set. Otherwise it reports the
		// position in milliseconds and schedules itself again after TIME_UPDATE.
		if (mMediaPlayer == null || mManager == null) {
			mTimeHanler.removeCallbacks(this);
			return;
		}
		mManager.onPlayHeaderUpdate(mMediaPlayer.getCurrentPosition());
		mTimeHanler.postDelayed(this, TIME_UPDATE);
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		mVideoWidth = width;
		mVideoHeight = height;
		JalvilixDebuger.d(TAG, "videoInfo width before:" + width + " height:" + height + " view width:" + this.getWidth() + " height:" + this.getHeight() + " layout width:"
				+ this.getLayoutParams().width + " layout height:" + this.getLayoutParams().height);
		// A zero dimension means the size is not known yet and would give an undefined aspect
		// ratio.
		if (width == 0 || height == 0) {
			return;
		}
		Point newSize = cacluateVideoSize(width, height, getWidth(), getHeight());
		// Applies the fitted size to both the layout params and the surface buffer.
		this.getLayoutParams().height = newSize.y;
		this.getLayoutParams().width = newSize.x;
		getHolder().setFixedSize(newSize.x, newSize.y);
		JalvilixDebuger.d(TAG, "videoInfo width after:" + width + " height:" + height + " view width:" + this.getWidth() + " height:" + this.getHeight() + " layout width:"
				+ this.getLayoutParams().width + " layout height:" + this.getLayoutParams().height);
	}

	/**
	 * Fits the video inside the view and keeps its aspect ratio. If the video's ratio is wider
	 * than the view's, the width fills the view; otherwise the height does. Example: a 1280x720
	 * video (vf 1.78) in a 1000x1000 view (sf 1.0) gives 1000x562, and a 720x1280 video (vf
	 * 0.5625) in the same view gives 562x1000.
	 */
	private Point cacluateVideoSize(int videoWidth, int videoHeight, int viewWidth, int viewHeight) {
		Point size = new Point();
		float vf = (float) videoWidth / (float) videoHeight;
		float sf = (float) viewWidth / (float) viewHeight;
		JalvilixDebuger.d(TAG, "videoinfo vf:" + vf + " sf:" + sf + " vw:" + videoWidth + " vh:" + videoHeight + " sw:" + viewWidth + " sh:" + viewHeight);
		if (vf > sf) {
			size.x = viewWidth;
			size.y = (int) (viewWidth / vf);
		} else {
			size.y = viewHeight;
			size.x = (int) (viewHeight * vf);
		}
		JalvilixDebuger.d(TAG, "videoinfo new width:" + size.x + " height:" + size.y);

		return size;
	}

}

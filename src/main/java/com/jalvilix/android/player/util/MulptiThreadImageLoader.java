/*
 * Downloads bitmaps for queued URLs on a capped number of worker threads. addPictureUrl queues
 * entries, and startLoad starts workers until the cap is hit or the queue is empty. Each worker
 * keeps taking the oldest entry until none remain, then lowers the worker count. Results and
 * failures reach the listener on the worker's thread, tagged with the caller's id.
 */
package com.jalvilix.android.player.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Simple class to load pictures from urls with a limited number of threads.
 */
public class MulptiThreadImageLoader {
	public static final int MAX_THREAD_SIZE = 5;
	private ArrayList<PicObject> mPicUrlList;
	/**
	 * mThreadSize counts live workers and is changed only inside synchronized methods;
	 * mThreadMaxSize is the cap set once at construction.
	 */
	private int mThreadSize, mThreadMaxSize;
	private onEventListener mListener;

	public MulptiThreadImageLoader(int threadSize,
			onEventListener listener) {
		mThreadMaxSize = threadSize;
		mListener = listener;

		// Clamps the request into 1..5, so 0 gives one worker and 8 gives five.
		if (mThreadMaxSize > 5)
			mThreadMaxSize = 5;
		else if (mThreadMaxSize < 1)
			mThreadMaxSize = 1;

		mPicUrlList = new ArrayList<PicObject>();
		mThreadSize = 0;
	}

	/**
	 * To listen all image loading data
	 */
	public interface onEventListener {
		public void imageLoaded(Bitmap pic, int id);

		public void errorOnLoading(int id, String url, String err);
	}

	/**
	 * Info class
	 */
	private class PicObject {
		private int mId;
		private String mUrl;

		public PicObject(String url, int id) {
			mId = id;
			mUrl = url;
		}

		public int getmId() {
			return mId;
		}

		public void setmId(int mId) {
			this.mId = mId;
		}

		public String getmUrl() {
			return mUrl;
		}

		public void setmUrl(String mUrl) {
			this.mUrl = mUrl;
		}
	}

	public int getRunningThreadSize() {
		return mThreadSize;
	}

	public synchronized void addPictureUrl(String url, int id) {
		mPicUrlList.add(new PicObject(url, id));
	}

	public synchronized int getUnloadImageSize() {
		return mPicUrlList.size();
	}

	private synchronized PicObject getOneUnloaded() {
		if (mPicUrlList.size() == 0) {
			return null;
		}
		return mPicUrlList.remove(0);
	}

	private synchronized void addOneThread() {
		mThreadSize++;
	}

	private synchronized void reduceOneThread() {
		mThreadSize--;
	}

	/**
	 * Runs under the instance lock, so workers wanting the next entry or ending wait until
	 * spawning is done. Calling it again after adding URLs only tops workers up to the cap.
	 */
	public synchronized void startLoad() {
		while (mThreadSize < mThreadMaxSize)
			if (getUnloadImageSize() == 0) {
				break;
			} else {
				// The count is raised before the thread starts so the loop condition sees the new
				// worker at once.
				addOneThread();
				new Thread(new Runnable() {
					@Override
					public void run() {
						loadPictures();
						reduceOneThread();
					}
				}).start();
			}
	}

	protected void loadPictures() {
		while (true) {
			PicObject picObject = getOneUnloaded();
			if (picObject == null)
				break;
			// loading all pictures.
			try {
				loadingOnePic(picObject);
			} catch (Exception e) {
				e.printStackTrace();
				if (mListener != null)
					mListener.errorOnLoading(picObject.getmId(),
							picObject.getmUrl(), e.toString());
			}
		}
	}

	/**
	 * Uses 2-second connect and read timeouts; a non-2xx status disconnects and throws, which
	 * loadPictures turns into errorOnLoading.
	 */
	private void loadingOnePic(PicObject picObject) throws Exception {
		URL url = new URL(picObject.getmUrl());
		HttpURLConnection jconn = (HttpURLConnection) url.openConnection();
		jconn.setRequestMethod("GET");
		jconn.setDoOutput(false);
		jconn.setConnectTimeout(2000);
		jconn.setReadTimeout(2000);
		jconn.setRequestProperty("http.keepAlive", "false");

		jconn.connect();
		if (jconn.getResponseCode() / 100 != 2) { // only 2xx responses are
													// accepted
			int code = jconn.getResponseCode();
			jconn.disconnect();
			throw new Exception("http return code:" + code);
		}
		InputStream picInput = jconn.getInputStream();
		// decodeStream returns null for data it cannot decode, and that null is passed on to
		// imageLoaded.
		Bitmap pic = BitmapFactory.decodeStream(picInput);
		if (mListener != null)
			mListener.imageLoaded(pic, picObject.getmId());
		picInput.close();
		jconn.disconnect();
	}
}

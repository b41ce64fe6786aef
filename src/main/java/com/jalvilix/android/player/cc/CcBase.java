/*
 * Holds one caption track as timed entries in milliseconds, sorted by begin, and finds the text
 * showing at a given play time. Subclasses fill ccs, max_index and the first and last times. getCc
 * keeps index as a cursor between calls, so sequential play times take only a few steps.
 */
package com.jalvilix.android.player.cc;

import com.jalvilix.android.player.util.JalvilixDebuger;

import java.util.Comparator;
import java.util.Vector;

public abstract class CcBase {
	private static final String TAG = "CcBase";
	protected static final int LOAD_STATUS_NO_LOAD = 0;
	protected static final int LOAD_STATUS_LOADING = 1;
	protected static final int LOAD_STATUS_LOADED = 2;
	protected static final int LOAD_STATUS_ERROR = 3;
	/**
	 * Starts at LOAD_STATUS_NO_LOAD because an int field defaults to 0.
	 */
	protected int load_status;
	protected Vector<RawCc> ccs = null;
	/**
	 * Cursor kept across getCc calls; it can end at -1 and is clamped on the next call.
	 */
	protected int index = 0;

	protected int max_index = 0;
	protected long first_cc_time = 0;
	protected long last_cc_time = 0;
	String language;

	public CcBase(String lan) {
		super();
		this.language = lan;
	}

	public String getLanguage() {
		return language;
	}

	public void load() {
	}

	public void addLiveOne(long time, String cc) {

	}

	public String getCc(long playtime) {
		if (ccs == null) {
			return null;
		}

		// Both bounds are inclusive; last_cc_time is the end of the entry with the largest begin.
		if (playtime > last_cc_time || (playtime < first_cc_time)) {
			return null;
		}

		if (index < 0) {
			index = 0;
		} else if (index >= max_index) {
			index = max_index - 1;
		}

		// With entries 1000-3000 and 4000-6000 at index 0, playtime 5000 moves index to 1 and
		// returns that entry's text; 3500 lies in the gap and returns null, with index staying 0.
		while (true) {

			RawCc rc = ccs.get(index);

			if (rc.begin <= playtime) {
				if (playtime <= rc.end) {
					return rc.cc;
				} else {
					if (index < max_index - 1) {
						RawCc next = ccs.get(index + 1);
						if (next.begin <= playtime) {
							// 有可能直接跳到下一个
							JalvilixDebuger.d(TAG, "go to next ! curr begin:" + rc.begin + ",end:" + rc.end + " playtime:" + playtime + " next begin:" + ccs.get(index + 1).begin);
							index++;
							continue;
						}
					}
					return null;
				}

			} else {
				JalvilixDebuger.d(TAG, "go to pre ! curr begin:" + rc.begin + ",end:" + rc.end + " playtime:" + playtime);
				// The entry begins later than playtime, so step back; leaving the list ends the
				// search with null.
				index--;
			}

			if (index < 0 || index >= max_index) {
				break;
			}
		}

		return null;
	}

	class RawCc {
		private static final String TAG = "RawCc";
		public long begin;
		public long end;
		String cc;
		boolean valid = false;

		public RawCc(long _begin, long _end, String c) {
			super();
			try {
				this.cc = c;
				this.valid = true;
				begin = _begin;
				end = _end;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * valid is set only after both times parse; on any failure the exception is printed and
		 * the entry stays invalid.
		 */
		public RawCc(String b, String e, String c) {
			super();
			try {
				begin = this.timeConvertor(b);
				end = this.timeConvertor(e);
				cc = c;
				this.valid = true;
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}

		public boolean isValid() {
			return this.valid;
		}

		private long timeConvertor(String t) throws Exception {
			if (t == null || t.length() == 0) {
				throw new Exception("Invalid String, null and empty");
			}

			long rv = 0;

			// Only an 's' after the first character selects the seconds form; every 's' is then
			// removed, so "1.5s" gives 1500.
			if (t.lastIndexOf('s') > 0) {
				// seconds
				t = t.replace("s", "");

				float secs = -1;
				try {
					secs = Float.parseFloat(t) * 1000;
				} catch (Exception e) {

				}

				if (secs == -1) {
					throw new Exception(t + " is not a valid format");
				} else {
					rv = Math.round(secs);
				}

			} else {
				// 00:00:00:00 hour:min:sec:frame format
				String[] segs = t.split(":");

				if (segs.length != 4 && segs.length != 3) {
					throw new Exception(t + " is not a valid format, it should have 4 or 3 parts, original:" + t + " len:" + segs.length);
				}

				long hour = Long.parseLong(segs[0]);
				long min = Long.parseLong(segs[1]);
				long sec = 0;
				float fps = 0;
				if (segs.length == 4) {
					sec = Long.parseLong(segs[2]);
					// Four parts are hour:min:sec:frame with 60 frames per second, so
					// "00:01:02:30" gives 60000+2000+500 = 62500; three parts take fractional
					// seconds, so "00:01:02.5" gives the same.
					fps = Long.parseLong(segs[3]) / 60F * 1000;
				} else {
					sec = 0;
					fps = Float.parseFloat(segs[2]) * 1000;
				}

				fps += sec * 1000;

				fps += min * 60 * 1000;

				fps += hour * 60 * 60 * 1000;

				rv = Math.round(fps);

			}

			return rv;
		}
	}

	class CcComparetor implements Comparator<RawCc> {
		@Override
		public int compare(RawCc lhs, RawCc rhs) {

			// Ascending by begin; equal begins compare as 0, so Collections.sort keeps them in
			// document order.
			return lhs.begin < rhs.begin ? -1 : (lhs.begin == rhs.begin ? 0 : 1);
		}

	}
}

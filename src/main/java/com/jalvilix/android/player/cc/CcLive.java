/*
 * Queues live captions that arrive with only a start time, gives each one a fixed duration, and
 * hands them out by play time. addLiveOne inserts into mccs in begin order while locking mccs.
 * getCc moves entries from the head of the queue into mCurrentCC, which is held outside the queue
 * until it expires.
 */
package com.jalvilix.android.player.cc;

import com.jalvilix.android.player.util.JalvilixDebuger;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class CcLive extends CcBase {

	private static final String TAG = "CcLive";

	private List<RawCc> mccs = new ArrayList<CcBase.RawCc>();
	private RawCc mCurrentCC = null;

	public CcLive(String lan) {
		super(lan);
		
	}

	@Override
	public void addLiveOne(long startTime, String caption) {

		if (mCurrentCC != null && startTime < mCurrentCC.begin) {
			JalvilixDebuger.d(TAG, "addLiveCloseCaption, invalid start time , which is smaller than the current caption");
			return;
		}

		// The default is 5000 ms; a caption over 50 characters adds length/10 ms, so 80 characters
		// end at start+5008.
		long endTime = startTime + 5 * 1000;
		int wl = caption.length();

		if (wl > 50) {
			// default closecaption durition is 5 sec, longer captions get a little more
			endTime += (wl / 10);
		}

		JalvilixDebuger.d(TAG, "addLiveCloseCaption try to add:" + caption + " at:" + startTime + " end:" + endTime);
		synchronized (mccs) {
			// insert

			if (mccs.size() == 0) {
				// 空的，直接加进去就可以了
				mccs.add(new RawCc(startTime, endTime, caption));
				return;
			}

			RawCc firstRawCc = mccs.get(0);

			// A start equal to the first begin passes this check but finds no earlier entry below,
			// so it is not inserted either.
			if (startTime < firstRawCc.begin) {
				// it's old , not add
				return;
			}

			// insert the new one to the rigt order

			RawCc lastRawCc = mccs.get(mccs.size() - 1);
			if (lastRawCc.begin < startTime) {
				// 比最后一个要新，那我们就认为不需要插入中间，直接插入最后
				lastRawCc.end = startTime;
				mccs.add(new RawCc(startTime, endTime, caption));
				return;
			}

			// not newer than the last one, find the position to insert it
			ListIterator<RawCc> curr = mccs.listIterator(mccs.size());
			ListIterator<RawCc> inserter = mccs.listIterator(mccs.size() - 1);

			JalvilixDebuger.d(TAG, "live close caption wrong situation, the time is newer than the last one, try to insert it, new time:" + startTime + " last one is:" + lastRawCc.begin);

			// After this step both cursors sit before the last entry. curr then returns earlier
			// entries one by one while inserter trails just after each, so add puts the new
			// caption right after the first entry found that begins earlier; for example, [A,B,C]
			// becomes [A,B,N,C] when B begins earlier.
			curr.previous();
			while (curr.hasPrevious()) {
				RawCc tempCC = curr.previous();
				if (tempCC.begin < startTime) {
					// find it !
					// 把这个的结束时间换成新的begin，然后插入新的
					tempCC.end = startTime;
					inserter.add(new RawCc(startTime, endTime, caption));
					return;
				}
				// not find it, continue to search
				inserter.previous();
			}
		}
	}

	@Override
	public String getCc(long playtime) {

		// 如果当前的字幕没时间了，需要重新找一个
		if (mCurrentCC != null) {
			// Intervals here are half-open: a caption shows from begin up to, but not including,
			// end.
			if (playtime < mCurrentCC.begin) {
				// 还没到时间，暂时什么都没有
				return null;
			}

			if (playtime < mCurrentCC.end) {
				return mCurrentCC.cc;
			} else {
				mCurrentCC = null;
			}
		}

		if (mccs.size() == 0) {
			// 没有字幕，果断返回空
			return null;
		}

		synchronized (mccs) {
			while (mccs.size() > 0) {
				// Expired entries are removed and dropped; if all of them are expired, mCurrentCC
				// ends as the last one removed and the check below returns null.
				mCurrentCC = mccs.remove(0);
				if (mCurrentCC.end > playtime) {
					// 找到同时比当前日期要新的，就是我们需要的字幕
					break;
				}

			}
		}

		// 如果找到的字幕还没到时间或者已经过期，那返回空
		if (playtime < mCurrentCC.begin || playtime >= mCurrentCC.end) {
			return null;
		}

		return mCurrentCC.cc;

	}
}

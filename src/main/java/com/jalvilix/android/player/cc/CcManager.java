/*
 * Registers caption tracks under string ids taken from an increasing counter, lists them for a
 * language picker, and forwards play-time lookups to the selected track. The two add methods
 * create tracks, and getIndexes builds the sorted choices plus an OFF entry. selectLanguage picks
 * a track by id and calls its load, and getCc answers only while enable is true.
 */
package com.jalvilix.android.player.cc;

import android.util.Log;

import com.jalvilix.android.player.util.JalvilixDebuger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class CcManager {

	private static final String TAG = "CcManager";

	/**
	 * Keys are the decimal form of m_cc_counter at insertion; ids are never reused.
	 */
	Hashtable<String, CcBase> m_ccs = new Hashtable<String, CcBase>();
	private int m_cc_counter = 0;

	private CcBase m_current_cc = null;

	private boolean enable = false;

	class myCcCompartor implements Comparator<CloseCaptionIndex> {

		@Override
		public int compare(CloseCaptionIndex lhs, CloseCaptionIndex rhs) {

			return lhs.ui_showing_language.compareTo(rhs.ui_showing_language);
		}

	}

	public void enable(boolean e){
		this.enable = e;
	}
	
	public CloseCaptionIndex[] getIndexes() {
		// No tracks gives null, not an array holding only OFF.
		if (m_ccs.size() == 0) {
			return null;
		}

		List<CloseCaptionIndex> sortList = new ArrayList<CloseCaptionIndex>();

		for (Iterator<String> it = m_ccs.keySet().iterator(); it.hasNext();) {
			String index = it.next();
			sortList.add(new CloseCaptionIndex(Integer.parseInt(index), m_ccs.get(index).getLanguage()));
		}

		// Sorted by display label because Hashtable iteration order is unspecified.
		Collections.sort(sortList, new myCcCompartor());

		int position = 0;

		// One extra slot for the OFF entry, which always comes last with id -1.
		CloseCaptionIndex[] indexes = new CloseCaptionIndex[m_ccs.size() + 1];
		for (Iterator<CloseCaptionIndex> it = sortList.iterator(); it.hasNext(); position++) {
			indexes[position] = it.next();
		}

		// add one more : off

		indexes[position] = new CloseCaptionIndex(-1, "OFF");

		return indexes;
	}

	public boolean selectLanguage(int id) {
		JalvilixDebuger.d(TAG, "select lange:" + id);
		// No track has the key "-1", so choosing the OFF entry, or any unknown id, clears the
		// selection and returns false, after which getCc returns null.
		m_current_cc = m_ccs.get("" + id);
		if (m_current_cc == null) {
			Log.e(TAG, "language id is not existent:" + id);
			return false;
		}

		// For a DFXP track this starts the download on first selection only.
		m_current_cc.load();
		return true;
	}

	public String getCc(long playtime) {

		if (enable == false) { //if application unselect to show cc, return null directly.
			return null;
		}
		
		if (m_current_cc != null) {
			return m_current_cc.getCc(playtime);
		}
		return null;
	}

	public void addOneClosedCaption(String lan, String format, String url) {
		synchronized (m_ccs) {
			CcBase cb = null;
			// Formats are compared ignoring case, and only DFXP creates a track; other formats are
			// ignored without using up an id.
			if ("DFXP".equalsIgnoreCase(format)) {
				cb = new CcDfxp(lan, url);
			}

			if (cb != null) {
				String id = "" + m_cc_counter;
				m_cc_counter++;
				m_ccs.put(id, cb);
				JalvilixDebuger.d(TAG, "Add one cc:lan:" + lan + ", format:" + format + ",url:" + url);
			}
		}
	}
	
	public CcBase addOneLiveClosedCaption(String lan) {
		// A track of the same language is reused whatever its type, matched with case-sensitive
		// equals; a newly created live track is not selected.
		if (m_current_cc != null && m_current_cc.language.equals(lan)) {
			// current language is the same with live CC, return it
			return m_current_cc;
		}

		for (CcBase c : this.m_ccs.values()) {
			if (c.language.equals(lan)) {
				// the language exists, return the existing one
				return c;
			}
		}

		synchronized (m_ccs) {
			String id = "" + m_cc_counter;
			m_cc_counter++;
			CcBase cb = new CcLive(lan);
			m_ccs.put(id, cb);
			JalvilixDebuger.d(TAG, "addLiveCloseCaption add a new language:" + lan);
			return cb;
		}
	}

	public class CloseCaptionIndex {
		public int id;
		public String language;
		public String ui_showing_language;

		public CloseCaptionIndex(int i, String lang) {
			this.id = i;
			language = lang;
			this.ui_showing_language = getShowLanguageItemText(lang);
		}
	}


	private String getShowLanguageItemText(String language) {
		String rv = language;
		// Known two-letter codes map to three-letter labels ignoring case; any other value is
		// shown unchanged, so "it" stays "it".
		if ("es".equalsIgnoreCase(language)) {
			rv = "SPA";
		} else if ("en".equalsIgnoreCase(language)) {
			rv = "ENG";
		} else if ("ch".equalsIgnoreCase(language)) {
			rv = "CHI";
		} else if ("fr".equalsIgnoreCase(language)) {
			rv = "FRA";
		} else if ("de".equalsIgnoreCase(language)) {
			rv = "GER";
		} else if ("ko".equalsIgnoreCase(language)) {
			rv = "KOR";
		} else if ("pt".equalsIgnoreCase(language)) {
			rv = "POR";
		} else if ("ja".equalsIgnoreCase(language)) {
			rv = "JPN";
		} else if ("OFF".equalsIgnoreCase(language)) {
			rv = "OFF";
		}
		JalvilixDebuger.d(TAG, "Language:" + rv);
		return rv;
	}
	
	public class ClosedCaptionPak {
		public String language;
		public String format;
		public String url;

		public ClosedCaptionPak(String language, String format, String url) {
			this.language = language;
			this.format = format;
			this.url = url;
		}
	}
}

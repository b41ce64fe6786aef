/*
 * Checks JalvilixUtil's stream choice and how it unwraps a document. getUrlFromJalvilixJSON
 * returns a Bundle with success, video_url, kbps and backup_url, chosen from published_urls, which
 * may be an object of entries or an array. The JSON literals rely on org.json's lenient syntax,
 * with unquoted keys and single quotes.
 */
package com.jalvilix.android.player.util;

import android.app.Application;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The stream choice from a video document's published URLs, and reading the document out of its wrapper. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JalvilixUtilTest {

	private static Bundle choose(String document) throws Exception {
		return JalvilixUtil.getUrlFromJalvilixJSON(RuntimeEnvironment.getApplication(), new JSONObject(document));
	}

	@Test
	public void unsupportedProtocolsSuffixesAndKbpsAreSkipped() throws Exception {
		// a is skipped for ftp, b for .flv, c for a non-numeric kbps, and d for its rtsp protocol
		// or .3gp suffix, which leaves e at 350 with its backup.
		Bundle chosen = choose("{published_urls:{a:{kbps:'450',embed_url:'ftp://h/a.mp4'},"
				+ "b:{kbps:'400',embed_url:'http://h/b.flv'},c:{kbps:'fast',embed_url:'http://h/c.mp4'},"
				+ "d:{kbps:'200',embed_url:'rtsp://h/d.3gp',backup_url:''},e:{kbps:'350',embed_url:'https://h/e.m3u8',backup_url:'https://h/e2.m3u8'}}}");
		assertTrue(chosen.getBoolean("success"));
		assertEquals("https://h/e.m3u8", chosen.getString("video_url"));
		assertEquals("350", chosen.getString("kbps"));
		assertEquals("https://h/e2.m3u8", chosen.getString("backup_url"));
		assertEquals(2, JalvilixUtil.getAcceptableKbps().size());
	}

	@Test
	public void withNothingBelow550TheLowestRateWins() throws Exception {
		// 1200, 800 and 2000 are all above 550, so the lowest, 800, is chosen, and its empty
		// backup_url comes back as null.
		Bundle chosen = choose("{published_urls:[{kbps:'1200',embed_url:'http://h/1200.mp4'},"
				+ "{kbps:'800',embed_url:'http://h/800.mp4',backup_url:''},{kbps:'2000',embed_url:'http://h/2000.mp4'}]}");
		assertEquals("http://h/800.mp4", chosen.getString("video_url"));
		assertNull(chosen.getString("backup_url"));
	}

	@Test
	public void debugModelAcceptsAnyUrlAndMissingUrlsFail() throws Exception {
		// debug_model '1' lifts the protocol and suffix checks. Without it the same entry gives a
		// null video_url, and a document with no published_urls has success false.
		assertEquals("ftp://h/a.flv", choose("{debug_model:'1',published_urls:[{kbps:'100',embed_url:'ftp://h/a.flv'}]}").getString("video_url"));
		assertNull(choose("{published_urls:[{kbps:'100',embed_url:'ftp://h/a.flv'}]}").getString("video_url"));
		assertFalse(choose("{def_title:'x'}").getBoolean("success"));
	}

	@Test
	public void documentIsReadOutOfItsCallbackWrapper() {
		// The document is the JSON between the callback's parentheses; element 0 is a status and
		// element 1 the JSONObject.
		Object[] read = JalvilixUtil.GetVideoJsonObjectFromString("cb({\"def_title\":\"T\"});");
		assertEquals(JalvilixUtil.STATUS_SUCCESS, read[0]);
		assertEquals("T", ((JSONObject) read[1]).optString("def_title"));
		// Text with no wrapped document gives null instead of an array, while a wrapper around
		// broken JSON gives STATUS_ERROR.
		assertNull(JalvilixUtil.GetVideoJsonObjectFromString("no document"));
		assertEquals(JalvilixUtil.STATUS_ERROR, JalvilixUtil.GetVideoJsonObjectFromString("cb({\"a\": [});")[0]);
	}
}

/*
 * Feeds raw Set-Cookie header lines, with the URL each came from, to the static CookieManager,
 * then checks which cookies get returns for other URLs. The store is static, so setUp resets it
 * before each test. get answers with the name=value pairs joined by "; ", or null when none match.
 */
package com.jalvilix.android.player.m3u8proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The proxy's cookie store: Set-Cookie lines kept by domain and path, sent back for matching URLs. */
@RunWith(RobolectricTestRunner.class)
public class CookieManagerTest {

	@Before
	public void setUp() {
		CookieManager.reset();
	}

	@Test
	public void cookieWithExpiresAndMaxAgeKeepsItsNameAndMatchesSubPathsAndPortedHosts() {
		// Expires and Max-Age are accepted and dropped from the value. Matching ignores the port
		// and the query, and Path=/hls covers /hls/a/seg_1.ts but not /vod.
		CookieManager.addRawLine("Set-Cookie: session=abc; Expires=Fri, 01 Jan 2027 00:00:00 GMT; Max-Age=600; Domain=live.example.com; Path=/hls\r\n", "http://live.example.com/hls/list.m3u8");
		assertEquals("session=abc", CookieManager.get("http://live.example.com/hls/a/seg_1.ts?x=1"));
		assertEquals("session=abc", CookieManager.get("http://live.example.com:8080/hls/list.m3u8"));
		assertNull(CookieManager.get("http://live.example.com/vod/list.m3u8"));
		assertNull(CookieManager.get("http://other.example.com/hls/list.m3u8"));
	}

	@Test
	public void dottedDomainCookieIsSentForItsHostAndForAPlaylistAtTheRoot() {
		// A leading dot on Domain still matches the bare host, and Path=/ covers a playlist at the
		// root.
		CookieManager.addRawLine("Set-Cookie: token=xyz; Domain=.live.example.com; Path=/hls", "http://live.example.com/hls/list.m3u8");
		assertEquals("token=xyz", CookieManager.get("http://live.example.com/hls/list.m3u8"));
		CookieManager.addRawLine("Set-Cookie: root=1; Domain=live.example.com; Path=/", "http://live.example.com/list.m3u8");
		assertEquals("root=1", CookieManager.get("http://live.example.com/list.m3u8"));
	}

	@Test
	public void cookieWithoutDomainOrPathBelongsToTheRequestHostAndDirectory() {
		// Without Domain, a cookie takes the request host, ignoring the port. Without Path, it
		// takes the request's directory, /hls, so b=2 is sent for /hls/seg_1.ts but not for
		// /list.m3u8.
		CookieManager.addRawLine("Set-Cookie: a=1; Path=/", "http://live.example.com:8080/hls/list.m3u8?x=1");
		CookieManager.addRawLine("Set-Cookie: b=2; Domain=live.example.com", "http://live.example.com:8080/hls/list.m3u8?x=1");
		assertEquals("a=1", CookieManager.get("http://live.example.com/list.m3u8"));
		assertEquals("a=1; b=2", CookieManager.get("http://live.example.com/hls/seg_1.ts"));
		assertNull(CookieManager.get("http://other.example.com/hls/seg_1.ts"));
	}
}

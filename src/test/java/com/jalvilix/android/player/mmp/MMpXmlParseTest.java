/*
 * Parses MMP ad XML with MMpXmlParse: a campaign file from the StubServers data directory, and
 * small inline documents for the edge cases. An empty MediaFiles element yields an info with empty
 * lists, while a document with no MediaFiles element at all yields null.
 */
package com.jalvilix.android.player.mmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import stubs.server.StubServers;

/** The MMP ad XML: media files (a bad number drops one) and companions (kept only with a static resource). */
public class MMpXmlParseTest {

	@Test
	public void campaignGivesItsValidMediaFilesAndItsCompanion() throws Exception {
		MMPInfo info = new MMpXmlParse().parseMMPXml(new FileInputStream(StubServers.file("data/player/ads/mmp/7001.xml")));
		assertEquals(4, info.getM_video_list().size());
		// The third kept media file is HLS, so the list is not limited to MP4 files.
		assertEquals("application/x-mpegURL", info.getM_video_list().get(2).type);
		assertEquals(1, info.getM_companion_list().size());
		assertEquals("http://ads.jalvilix.example/creative/companion_300x250.png", info.getM_companion_list().get(0).getM_static_resource());
	}

	@Test
	public void companionWithoutImageIsDroppedAndXmlWithoutMediaFilesGivesNothing() throws Exception {
		// The companion has a click-through but no static resource, so it is dropped.
		String xml = "<MMP><MediaFiles/><CompanionAds><Companion id=\"c\"><CompanionClickThrough>u</CompanionClickThrough></Companion></CompanionAds></MMP>";
		MMPInfo info = new MMpXmlParse().parseMMPXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		assertEquals(0, info.getM_video_list().size());
		assertEquals(0, info.getM_companion_list().size());
		assertNull(new MMpXmlParse().parseMMPXml(new ByteArrayInputStream("<MMP/>".getBytes(StandardCharsets.UTF_8))));
	}
}

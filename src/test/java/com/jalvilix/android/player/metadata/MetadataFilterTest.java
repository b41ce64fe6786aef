/*
 * Tests MetadataFilter, which scans MPEG-TS bytes and reports each segment's start time and each
 * ID3 tag to a VideoEventListener; it also tests VastXmlParser and Vast. LiveStreamSite.segment
 * builds a segment from a timestamp in 90 kHz ticks and an ID3 payload, so the expected times
 * follow from that clock: 90000 * 12 ticks is 12000 ms. Recorder flattens each event into "type
 * timestamp [payload]", so the order and content can be compared as one string.
 */
package com.jalvilix.android.player.metadata;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import com.jalvilix.android.player.m3u8proxy.VideoEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.player.LiveStreamSite;

/** Reading ID3 metadata from MPEG-TS, and the VAST documents it (or an ad server) carries. */
@RunWith(RobolectricTestRunner.class)
public class MetadataFilterTest {

	static class Recorder implements VideoEventListener {
		final List<String> events = new ArrayList<String>();

		@Override
		public void onVideoEvent(int type, Bundle detail) {
			byte[] metadata = detail.getByteArray("metadata");
			events.add(type + " " + detail.getLong("timestamp") + (metadata == null ? "" : " " + new String(metadata, StandardCharsets.UTF_8)));
		}
	}

	@Test
	public void segmentsReadInSmallPiecesGiveTheStartTimeAndEachMetadataTag() {
		Recorder recorder = new Recorder();
		MetadataFilter filter = new MetadataFilter(recorder);
		// The payload is 20 + 300 = 320 characters, more than one 188-byte TS packet, so the tag
		// spans several packets.
		String longText = "type=beacon&payload=" + new String(new char[300]).replace('\0', 'x');
		byte[] first = LiveStreamSite.segment(90000L * 12, "type=cue_begin".getBytes(StandardCharsets.UTF_8));
		byte[] second = LiveStreamSite.segment(90000L * 18, longText.getBytes(StandardCharsets.UTF_8));
		// Feeding 100- and 61-byte pieces splits packets and headers across filter calls, so the
		// filter must carry partial data from one call to the next.
		feed(filter, first, 100);
		feed(filter, second, 61);
		// The first segment yields its start event (101) and its tag (100), while the second
		// segment yields only its tag.
		assertEquals("[101 12000, 100 12000 type=cue_begin, 100 18000 " + longText + "]", recorder.events.toString());
	}

	@Test
	public void tsWithoutAnId3TagGivesNoMetadataEvent() {
		Recorder recorder = new Recorder();
		byte[] segment = LiveStreamSite.segment(90000L, "type=cue_end".getBytes(StandardCharsets.UTF_8));
		int id3 = new String(segment, StandardCharsets.ISO_8859_1).indexOf("ID3");
		segment[id3] = 'X';
		new MetadataFilter(recorder).filter(segment, segment.length);
		// Only the start event remains, at 1000 ms for 90000 ticks.
		assertEquals("[101 1000]", recorder.events.toString());
	}

	@Test
	public void vastKeepsOnlyTheAdOfTheSequenceWithItsQuartileTimeline() throws Exception {
		String xml = "<VAST><Ad sequence=\"2\"><InLine><Creatives><Creative><Linear><MediaFiles><MediaFile>b.mp4</MediaFile></MediaFiles>"
				+ "</Linear></Creative></Creatives></InLine></Ad><Ad sequence=\"1\"><InLine><Impression>i</Impression><Creatives><Creative>"
				+ "<Linear><Duration>00:00:20</Duration><TrackingEvents><Tracking event=\"midpoint\">m</Tracking></TrackingEvents>"
				+ "<MediaFiles><MediaFile>a.mp4</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>";
		// Parsing for sequence "1" keeps the second Ad in the document and ignores the sequence-2
		// Ad that holds b.mp4.
		Vast vast = VastXmlParser.parseVastXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "1");
		assertEquals("[a.mp4]", vast.media_fies.toString());
		// getTimeLinePing returns the pings due at a position in ms: the impression at 1, nothing
		// at 0 or 9000, and the midpoint just past 10000, which is half of the 20 s duration.
		assertEquals(null, vast.getTimeLinePing(0));
		assertEquals("[i]", String.valueOf(vast.getTimeLinePing(1)));
		assertEquals(null, vast.getTimeLinePing(9000));
		assertEquals("[m]", String.valueOf(vast.getTimeLinePing(10001)));
		// No Ad has sequence 3, so the byte[] overload returns null.
		assertEquals(null, VastXmlParser.parseVastXml(xml.getBytes(StandardCharsets.UTF_8), "3"));
		// JSON metadata whose vast text is only "<VAST>" yields no Vast.
		assertEquals(null, Vast.generateVaseFromJsonMetadata("{\"sequence\":\"1\",\"vast\":\"<VAST>\"}"));
	}

	private static void feed(MetadataFilter filter, byte[] data, int piece) {
		for (int at = 0; at < data.length; at += piece) {
			// The last piece is shorter when the length is not a multiple of piece.
			byte[] part = new byte[Math.min(piece, data.length - at)];
			System.arraycopy(data, at, part, 0, part.length);
			filter.filter(part, part.length);
		}
	}
}

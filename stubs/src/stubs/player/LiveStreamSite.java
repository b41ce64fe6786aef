/*
 * Stand-in for a live HLS origin server (host live.jalvilix.example) that the player SDK's local m3u8 proxy
 * relays: /hls/<name>.m3u8 lists the stream's TS segments (absolute URLs on the host the player asked for)
 * and sets the stream's session cookie; /hls/<name>_<n>.ts answers segment n only to a request carrying that
 * cookie. A segment is made here as MPEG-TS: PAT, PMT (H.264 video and ID3 metadata streams), a video PES
 * with the segment's start PTS and a metadata PES holding an ID3 tag whose GEOB frame carries the text
 * meta.<n>. The stream's values are in stubs/data/player/stream/<name>.properties.
 */
package stubs.player;

import stubs.server.StubServers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Properties;

public class LiveStreamSite implements StubServers.Site {

    private static final int PMT_PID = 0x1000;
    private static final int VIDEO_PID = 0x100;
    private static final int METADATA_PID = 0x102;

    @Override
    public void handle(StubServers.Request request) throws IOException {
        String path = request.path;
        String file = path.startsWith("/hls/") ? path.substring("/hls/".length()) : "";
        int dot = file.lastIndexOf('.');
        String base = dot < 0 ? file : file.substring(0, dot);
        int underscore = base.lastIndexOf('_');
        String name = file.endsWith(".ts") && underscore > 0 ? base.substring(0, underscore) : base;
        File values = StubServers.file("data/player/stream/" + name + ".properties");
        if (name.isEmpty() || name.contains("/") || name.contains("..") || !values.isFile()) {
            request.notFound();
            return;
        }
        Properties stream = VideoInfoSite.load(values);
        String cookie = "hls=" + name + "-" + Integer.toHexString(name.hashCode());
        if (file.endsWith(".m3u8")) {
            List<String> hostHeader = request.headers.get("Host");
            String host = hostHeader == null ? request.host : hostHeader.get(0);
            StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:")
                    .append(stream.getProperty("duration")).append("\n#EXT-X-MEDIA-SEQUENCE:1\n");
            for (int n = 1; n <= Integer.parseInt(stream.getProperty("segments")); n++) {
                list.append("#EXTINF:").append(stream.getProperty("duration")).append(".0,\nhttp://").append(host)
                        .append("/hls/").append(name).append('_').append(n).append(".ts\n");
            }
            request.header("Set-Cookie", cookie + "; Expires=Fri, 01 Jan 2027 00:00:00 GMT; Domain=" + request.host + "; Path=/hls");
            request.reply(200, "application/vnd.apple.mpegurl", list.toString().getBytes(StandardCharsets.UTF_8));
        } else if (file.endsWith(".ts")) {
            String n = base.substring(underscore + 1);
            List<String> cookies = request.headers.get("Cookie");
            if (stream.getProperty("meta." + n) == null) {
                request.notFound();
            } else if (cookies == null || !cookies.toString().contains(cookie)) {
                request.reply(403, "text/plain", "no session cookie");
            } else {
                long pts = 90000L * (10 + Integer.parseInt(stream.getProperty("duration")) * (Integer.parseInt(n) - 1));
                request.reply(200, "video/mp2t", segment(pts, stream.getProperty("meta." + n).getBytes(StandardCharsets.UTF_8)));
            }
        } else {
            request.notFound();
        }
    }

    /** One TS segment starting at the PTS and carrying the metadata text (also used by the tests to feed the filter). */
    public static byte[] segment(long pts, byte[] metadata) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        packets(out, 0, new byte[] {0, 0x00, (byte) 0xB0, 13, 0, 1, (byte) 0xC1, 0, 0, 0, 1, (byte) (0xE0 | PMT_PID >> 8), (byte) PMT_PID, 0, 0, 0, 0});
        packets(out, PMT_PID, new byte[] {0, 0x02, (byte) 0xB0, 23, 0, 1, (byte) 0xC1, 0, 0, (byte) (0xE0 | VIDEO_PID >> 8), (byte) VIDEO_PID,
            (byte) 0xF0, 0, 0x1B, (byte) (0xE0 | VIDEO_PID >> 8), (byte) VIDEO_PID, (byte) 0xF0, 0, 0x15, (byte) (0xE0 | METADATA_PID >> 8),
            (byte) METADATA_PID, (byte) 0xF0, 0, 0, 0, 0, 0});
        ByteArrayOutputStream video = new ByteArrayOutputStream();
        video.write(new byte[] {0, 0, 1, (byte) 0xE0, 0, 0, (byte) 0x80, (byte) 0x80, 5}, 0, 9);
        video.write(timestamp(pts), 0, 5);
        video.write(new byte[] {0, 0, 0, 1, 9, (byte) 0xF0}, 0, 6);
        packets(out, VIDEO_PID, video.toByteArray());
        byte[] mime = "text/plain".getBytes(StandardCharsets.US_ASCII);
        int frame = 1 + mime.length + 1 + 1 + 1 + metadata.length;
        ByteArrayOutputStream id3 = new ByteArrayOutputStream();
        id3.write(new byte[] {'I', 'D', '3', 4, 0, 0}, 0, 6);
        id3.write(syncsafe(10 + frame), 0, 4);
        id3.write(new byte[] {'G', 'E', 'O', 'B'}, 0, 4);
        id3.write(syncsafe(frame), 0, 4);
        id3.write(new byte[] {0, 0, 3}, 0, 3);
        id3.write(mime, 0, mime.length);
        id3.write(new byte[] {0, 0, 0}, 0, 3);
        id3.write(metadata, 0, metadata.length);
        int length = 3 + 5 + id3.size();
        ByteArrayOutputStream pes = new ByteArrayOutputStream();
        pes.write(new byte[] {0, 0, 1, (byte) 0xBD, (byte) (length >> 8), (byte) length, (byte) 0x84, (byte) 0x80, 5}, 0, 9);
        pes.write(timestamp(pts), 0, 5);
        byte[] tag = id3.toByteArray();
        pes.write(tag, 0, tag.length);
        packets(out, METADATA_PID, pes.toByteArray());
        return out.toByteArray();
    }

    /** The payload in 188-byte packets of the pid, the first one starting the unit, the last filled with 0xFF. */
    private static void packets(ByteArrayOutputStream out, int pid, byte[] payload) {
        for (int at = 0, count = 0; at < payload.length; at += 184, count++) {
            byte[] packet = new byte[188];
            java.util.Arrays.fill(packet, (byte) 0xFF);
            packet[0] = 0x47;
            packet[1] = (byte) ((at == 0 ? 0x40 : 0) | (pid >> 8 & 0x1F));
            packet[2] = (byte) pid;
            packet[3] = (byte) (0x10 | (count & 0x0F));
            System.arraycopy(payload, at, packet, 4, Math.min(184, payload.length - at));
            out.write(packet, 0, 188);
        }
    }

    private static byte[] timestamp(long pts) {
        return new byte[] {(byte) (0x21 | (pts >> 29 & 0x0E)), (byte) (pts >> 22), (byte) (0x01 | (pts >> 14 & 0xFE)),
            (byte) (pts >> 7), (byte) (0x01 | (pts << 1 & 0xFE))};
    }

    private static byte[] syncsafe(int size) {
        return new byte[] {(byte) (size >> 21 & 0x7F), (byte) (size >> 14 & 0x7F), (byte) (size >> 7 & 0x7F), (byte) (size & 0x7F)};
    }
}

/*
 * Stand-in for the player SDK's video-info server (host video.jalvilix.example): it serves
 * <video_info_url_prefix><id>.js for the videos in stubs/data/player/videos (one <id>.properties
 * each, or an <id>.js kept as is), the caption files in stubs/data/player/captions and the small
 * media files in stubs/data/player/media. The video document is built from the video's values:
 * published_urls (kbps, embed_url, backup_url, format) pointing at /media/ on this host, captions
 * pointing at /captions/, title, description, logo, rating, video type and access rules.
 * Paths: /info/<id>.js, /captions/<file>, /media/<file>.
 */
package stubs.player;

import stubs.server.StubServers;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class VideoInfoSite implements StubServers.Site {

    @Override
    public void handle(StubServers.Request request) throws IOException {
        String path = request.path;
        if (path.startsWith("/info/") && path.endsWith(".js")) {
            String id = path.substring("/info/".length(), path.length() - ".js".length());
            File kept = StubServers.file("data/player/videos/" + id + ".js");
            File values = StubServers.file("data/player/videos/" + id + ".properties");
            if (id.contains("/") || id.contains("..")) {
                request.notFound();
            } else if (kept.isFile()) {
                request.reply(200, "application/javascript", Files.readAllBytes(kept.toPath()));
            } else if (values.isFile()) {
                request.reply(200, "application/javascript", videoDocument(id, load(values), "http://" + request.host));
            } else {
                request.notFound();
            }
        } else if (path.startsWith("/captions/")) {
            serveFile(request, "captions", path.substring("/captions/".length()), "application/ttml+xml");
        } else if (path.startsWith("/media/")) {
            String name = path.substring("/media/".length());
            String type = name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl"
                    : name.endsWith(".png") ? "image/png" : "application/octet-stream";
            serveFile(request, "media", name, type);
        } else {
            request.notFound();
        }
    }

    static void serveFile(StubServers.Request request, String folder, String name, String type) throws IOException {
        File file = StubServers.file("data/player/" + folder + "/" + name);
        if (name.contains("/") || name.contains("..") || !file.isFile()) {
            request.notFound();
        } else {
            request.reply(200, type, Files.readAllBytes(file.toPath()));
        }
    }

    static Properties load(File file) throws IOException {
        Properties values = new Properties();
        Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8);
        try {
            values.load(in);
        } finally {
            in.close();
        }
        return values;
    }

    /** The video document the player reads, built from one video's values. */
    static String videoDocument(String id, Properties v, String base) {
        List<String> doc = new ArrayList<String>();
        add(doc, "id", id);
        add(doc, "def_title", v.getProperty("title"));
        add(doc, "def_description", v.getProperty("description"));
        add(doc, "video_type", v.getProperty("video_type"));
        for (String key : new String[] {"duration", "upload_id", "ts_airdate", "season", "program_id", "categories"}) {
            add(doc, key, v.getProperty(key));
        }
        if (v.getProperty("logo") != null) {
            add(doc, "src_logo_url", base + "/media/" + v.getProperty("logo"));
        }
        if (v.getProperty("rating") != null) {
            List<String> common = new ArrayList<String>();
            add(common, "rating", v.getProperty("rating"));
            add(common, "subratings", v.getProperty("subratings", ""));
            doc.add(quote("common") + ":" + join("{", common, "}"));
        }
        if (v.getProperty("renditions") != null) {
            List<String> urls = new ArrayList<String>();
            for (String rendition : v.getProperty("renditions").split(",")) {
                String[] parts = rendition.trim().split(":");
                List<String> one = new ArrayList<String>();
                add(one, "kbps", parts[0]);
                add(one, "format", parts[1].substring(parts[1].lastIndexOf('.') + 1));
                add(one, "embed_url", base + "/media/" + parts[1]);
                if (parts.length > 2) {
                    add(one, "backup_url", base + "/media/" + parts[2]);
                }
                urls.add(join("{", one, "}"));
            }
            doc.add(quote("published_urls") + ":" + join("[", urls, "]"));
        }
        if (v.getProperty("captions") != null) {
            List<String> captions = new ArrayList<String>();
            for (String caption : v.getProperty("captions").split(",")) {
                String[] parts = caption.trim().split(":");
                List<String> one = new ArrayList<String>();
                add(one, "language", parts[0]);
                add(one, "format", parts[1]);
                add(one, "url", base + "/captions/" + parts[2]);
                captions.add(join("{", one, "}"));
            }
            doc.add(quote("captions") + ":" + join("[", captions, "]"));
        }
        if ("true".equals(v.getProperty("mvpd"))) {
            doc.add(quote("access_rules") + ":[{\"exceptions\":{\"condition\":[{\"scope\":\"mvpd\"}]}}]");
        }
        return join("{", doc, "}");
    }

    private static void add(List<String> members, String name, String value) {
        if (value != null) {
            members.add(quote(name) + ":" + quote(value));
        }
    }

    private static String join(String open, List<String> items, String close) {
        StringBuilder out = new StringBuilder(open);
        for (int i = 0; i < items.size(); i++) {
            out.append(i == 0 ? "" : ",").append(items.get(i));
        }
        return out.append(close).toString();
    }

    private static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}

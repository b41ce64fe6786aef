/*
 * Stand-in for the ad SDK's servers (com.lanvalor.sdk.ServerUrls): the config document on
 * static.adnetwork.example (with the templates and images the placements name), and the placement POST and the
 * tracking GETs on ads.adnetwork.example. Every answer is computed from stubs/data/ads: the config per app id,
 * each requested placement id looked up in placements.json (an unknown id gets an error_code entry), templates by
 * name, solid-colour PNGs from the size and colour in the path. A placement request from an app id that config.json
 * does not list under "apps" is refused (403). StubServers records every request, so tests read
 * the tracking events from StubServers.requests() (path /v000/t_tkr/ev).
 */
package stubs.adserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import stubs.server.StubServers;

public class AdServerSite implements StubServers.Site {

    private static final AtomicInteger PAGE_VIEWS = new AtomicInteger();

    @Override
    public void handle(StubServers.Request request) throws IOException {
        String path = request.path;
        try {
            if (path.matches("(/stg)?/sdk/data/3\\.0/android/[^/]+")) {
                request.reply(200, "application/json", config(path.substring(path.lastIndexOf('/') + 1)).toString());
            } else if (path.endsWith("/t_ads/ads") && "POST".equals(request.method)) {
                placements(request);
            } else if (path.equals("/v000/t_tkr/ev")) {
                request.reply(200, "text/plain", "ok");
            } else if (path.equals("/v000/t_clk") && request.query.containsKey("dest")) {
                String dest = request.query.get("dest");
                request.reply(200, "text/html", "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + dest
                        + "\"></head><body><a href=\"" + dest + "\">" + dest + "</a></body></html>");
            } else if (path.matches("/templates/[a-z]+\\.json")) {
                File file = StubServers.file("data/ads" + path);
                if (file.isFile()) {
                    request.reply(200, "application/json", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                } else {
                    request.notFound();
                }
            } else if (path.matches("/img/\\d{1,4}x\\d{1,4}/[0-9A-Fa-f]{6}\\.png")) {
                String[] parts = path.split("[/x.]");
                request.reply(200, "image/png", png(Integer.parseInt(parts[2]), Integer.parseInt(parts[3]),
                        Integer.parseInt(parts[4], 16)));
            } else {
                request.notFound();
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The config document, with the overrides stored for this app id (e.g. adsrate 0 = kill switch). */
    private static JSONObject config(String appId) throws JSONException {
        JSONObject data = new JSONObject(StubServers.data("ads/config.json"));
        JSONObject document = data.getJSONObject("document");
        JSONObject overrides = data.getJSONObject("apps").optJSONObject(appId);
        if (overrides != null) {
            for (Iterator<String> keys = overrides.keys(); keys.hasNext(); ) {
                String key = keys.next();
                document.put(key, overrides.get(key));
            }
        }
        return document;
    }

    /** Form fields req (JSON, yaid = app id), sdk, p ("id1,id2,"): one data entry per requested id. */
    private static void placements(StubServers.Request request) throws IOException, JSONException {
        Map<String, String> form = StubServers.parseQuery(request.bodyText());
        if (form.get("p") == null || form.get("req") == null || !new JSONObject(form.get("req")).has("pl")) {
            request.reply(400, "text/plain", "req (with pl) and p are required");
            return;
        }
        String appId = new JSONObject(form.get("req")).optString("yaid");
        if (!new JSONObject(StubServers.data("ads/config.json")).getJSONObject("apps").has(appId)) {
            request.reply(403, "text/plain", "unknown app id " + appId);
            return;
        }
        JSONObject stored = new JSONObject(StubServers.data("ads/placements.json"));
        JSONArray data = new JSONArray();
        JSONArray wrappers = new JSONArray();
        for (String id : form.get("p").split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            JSONObject placement = stored.optJSONObject(id);
            if (placement == null) {
                placement = new JSONObject().put("error_code", "PL_NOT_FOUND");
            } else if (placement.has("configs") && placement.getJSONObject("configs").has("t_pos")) {
                wrappers.put(id);
            }
            placement.put("placement_id", id);
            JSONArray ads = placement.optJSONArray("ads");
            for (int i = 0; ads != null && i < ads.length(); i++) {
                JSONObject configurables = ads.getJSONObject(i).getJSONObject("configurables");
                if (configurables.has("expiration_in_secs")) {
                    long secs = Long.parseLong(configurables.remove("expiration_in_secs").toString());
                    configurables.put("expiration", String.valueOf(System.currentTimeMillis() + secs * 1000));
                }
            }
            data.put(placement);
        }
        JSONObject response = new JSONObject();
        response.put("pv_id", "pv-" + PAGE_VIEWS.incrementAndGet());
        response.put("pv_time", System.currentTimeMillis());
        response.put("data", data);
        if (wrappers.length() > 0) {
            response.put("epls", wrappers);
        }
        request.reply(200, "application/json", response.toString());
    }

    /** A solid-colour RGB PNG. */
    private static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < height; y++) {
            raw.write(0);
            for (int x = 0; x < width; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(zipped);
        deflater.write(raw.toByteArray());
        deflater.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", zipped.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}

/*
 * Stand-in for the player SDK's ad, sign-in and tracking servers:
 * - the MMP ad server (host ads.jalvilix.example): /mmp?c=<campaign> answers the campaign's XML from
 *   stubs/data/player/ads/mmp/<campaign>.xml; /creative/<file> serves the creatives (companion image)
 *   in stubs/data/player/ads; /ping (VAST impression and quartile pings) and /uim (the UIM tracker's
 *   form POST) are only recorded;
 * - the FreeWheel servers (host 29773.v.fwmrm.net, which the VAST path hard-codes): /ad/p/1?caid=<id>
 *   answers the VAST document stubs/data/player/ads/vast/<id>.xml; /ad/g/1 (the FreeWheel stand-in's
 *   ad request) answers the slots of the site section csid from stubs/data/player/ads/freewheel.properties,
 *   one "class position duration customId" line each, a post-roll placed at the video's duration vdur;
 * - the analytics tracker (host analytics-v2.tracking.example, hard-coded): its GET is only recorded;
 * - the Adobe Pass service (host sp.auth.jalvilix.example, the adobe_pass_url of a setting):
 *   /adobe-services/config/<requestor> lists the requestor's TV providers ("id|name|logo|channels" lines) from
 *   stubs/data/player/adobepass/providers.txt; /adobe-services/authenticate/saml and /logout answer the
 *   provider's login and logout pages.
 */
package stubs.player;

import stubs.server.StubServers;

import java.io.IOException;
import java.util.Properties;

public class PlayerAdSite implements StubServers.Site {

    @Override
    public void handle(StubServers.Request request) throws IOException {
        String path = request.path;
        if (path.equals("/mmp")) {
            VideoInfoSite.serveFile(request, "ads/mmp", request.query.get("c") + ".xml", "text/xml");
        } else if (path.startsWith("/creative/")) {
            String name = path.substring("/creative/".length());
            VideoInfoSite.serveFile(request, "ads", name, name.endsWith(".png") ? "image/png" : "video/mp4");
        } else if (path.equals("/ad/p/1")) {
            VideoInfoSite.serveFile(request, "ads/vast", request.query.get("caid") + ".xml", "text/xml");
        } else if (path.equals("/ad/g/1")) {
            freeWheelSlots(request);
        } else if (path.equals("/ping") || path.equals("/uim") || path.equals("/VideoAnalytics/src/video_log.php")) {
            request.reply(200, "text/plain", "OK");
        } else if (path.startsWith("/adobe-services/config/")) {
            providers(request, path.substring("/adobe-services/config/".length()));
        } else if (path.equals("/adobe-services/authenticate/saml") || path.equals("/adobe-services/logout")) {
            String mvpd = request.query.containsKey("mso_id") ? request.query.get("mso_id") : "";
            request.reply(200, "text/html", "<html><body><form action=\"adobepass://android.app\">" + (path.endsWith("saml")
                    ? "Sign in with " + mvpd + "<input name=\"user\"/><input type=\"submit\"/>" : "Signed out") + "</form></body></html>");
        } else {
            request.notFound();
        }
    }

    private static void freeWheelSlots(StubServers.Request request) throws IOException {
        Properties sections = VideoInfoSite.load(StubServers.file("data/player/ads/freewheel.properties"));
        String slots = sections.getProperty(String.valueOf(request.query.get("csid")));
        if (slots == null) {
            request.notFound();
            return;
        }
        StringBuilder out = new StringBuilder();
        for (String slot : slots.split(",")) {
            String[] parts = slot.trim().split(":");
            String position = parts[0].equals("postroll") ? request.query.get("vdur") : parts[1];
            out.append(parts[0]).append(' ').append(position).append(' ').append(parts[2]).append(' ').append(parts[3]).append('\n');
        }
        request.reply(200, "text/plain", out.toString());
    }

    private static void providers(StubServers.Request request, String requestor) throws IOException {
        StringBuilder out = new StringBuilder();
        for (String line : StubServers.data("player/adobepass/providers.txt").split("\n")) {
            String[] parts = line.split("\\|");
            if (parts.length == 5 && parts[0].equals(requestor)) {
                out.append(parts[1]).append('|').append(parts[2]).append("|http://").append(request.host)
                        .append("/adobe-services/logos/").append(parts[3]).append('|').append(parts[4]).append('\n');
            }
        }
        request.reply(200, "text/plain", out.toString());
    }
}

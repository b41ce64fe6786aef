/*
 * Stand-in for the station content server's content paths (news, recipes, community events, the video playlist,
 * school-closings organisations, sports scores and the small HTML pages the app's web views load), each answer
 * computed from the data in stubs/data/content/. The station site hands it every path it does not answer itself
 * (ContentPaths.answer); it is also the site of the closings host (stubs/sites.txt).
 * "{host}" in the data becomes the host name the request was sent to.
 */
package stubs.station;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.StubServers;

public class ContentPaths implements StubServers.Site {

    private static final Pattern SPORTS = Pattern.compile(".*/sports_(\\w+)\\.txt");
    private static final Pattern CLOSINGS = Pattern.compile(".*/orgPush/(\\w+)_push\\.json");

    @Override
    public void handle(StubServers.Request request) throws IOException {
        if (!answer(request)) {
            request.notFound();
        }
    }

    /** Answers a content path and returns true, or returns false for a path that is not one of them. */
    public static boolean answer(StubServers.Request request) throws IOException {
        try {
            Object body = content(request.path, request.query);
            if (body == null) {
                return media(request);
            }
            String text = body.toString().replace("{host}", request.host);
            request.reply(200, body instanceof JSONObject ? "application/json" : "text/html", text);
            return true;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The JSON object (or HTML text) for a path and query, or null when the path is not a content path. */
    static Object content(String path, Map<String, String> query) throws JSONException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        Matcher sports = SPORTS.matcher(path);
        Matcher closings = CLOSINGS.matcher(path);
        if (name.equals("json_headlines_list")) {
            return list("news", "article", byPath(items("stories.json", "stories"), "paths", query.get("placement")));
        } else if (name.equals("json_headlines_search")) {
            return list("news", "article", search(items("stories.json", "stories"), query.get("searchKeywords"), "title", "summary", "article"));
        } else if (name.equals("json_headline_story")) {
            return list("news", "article", byKey(items("stories.json", "stories"), "storyid", query.get("sid")));
        } else if (name.equals("json_recipes_list")) {
            return list("recipes", "recipe", byPath(items("recipes.json", "recipes"), "paths", query.get("placement")));
        } else if (name.equals("json_recipe_search")) {
            return list("recipes", "recipe", search(items("recipes.json", "recipes"), query.get("searchKeywords"), "title", "summary", "ingredients", "directions"));
        } else if (name.equals("json_recipe_story")) {
            return list("recipes", "recipe", byKey(items("recipes.json", "recipes"), "recipeid", query.get("sid")));
        } else if (name.equals("json_calendar_list")) {
            return events(query.get("path"), null);
        } else if (name.equals("json_daily_event_list")) {
            return events(query.get("path"), query.get("ed"));
        } else if (name.equals("playlist.json")) {
            return new JSONObject().put("videos", byKey(items("videos.json", "videos"), "program", query.get("program")));
        } else if (sports.matches()) {
            JSONArray games = new JSONArray();
            for (JSONObject game : each(items("sports.json", "games"))) {
                if (game.getString("feed").equalsIgnoreCase(sports.group(1))) {
                    game.remove("feed");
                    games.put(game);
                }
            }
            return new JSONObject().put("sports", new JSONObject().put("games", games));
        } else if (closings.matches()) {
            JSONObject stations = new JSONObject(StubServers.data("content/closings.json")).getJSONObject("stations");
            JSONArray orgs = stations.optJSONArray(closings.group(1).toUpperCase(Locale.ENGLISH));
            return new JSONObject().put("organizations", new JSONObject().put("org", orgs == null ? new JSONArray() : orgs));
        }
        return page(name, query);
    }

    /** The small HTML pages the web views load, or null for any other path. */
    private static String page(String name, Map<String, String> query) throws JSONException {
        StringBuilder html = new StringBuilder();
        if (name.equals("App_Slide_Show")) {
            if (query.containsKey("imgs")) {
                String[] imgs = query.get("imgs").split(",");
                String[] titles = query.containsKey("titles") ? query.get("titles").split(",") : new String[0];
                for (int i = 0; i < imgs.length; i++) {
                    html.append(figure(imgs[i], i < titles.length ? titles[i] : ""));
                }
            } else if ("y".equals(query.get("wf"))) {
                // the weather screen's imagery gallery: the images of the forecast setup
                for (JSONObject image : each(new JSONObject(StubServers.data("weather/forecast_setup.json")).getJSONArray("imagery"))) {
                    html.append(figure(image.getString("url"), image.getString("title")));
                }
            } else {
                String sid = query.get("sid");
                JSONArray all = new JSONArray();
                for (JSONObject item : each(byKey(items("stories.json", "stories"), "storyid", sid))) {
                    all = join(all, item.optJSONArray("slideshow"));
                    for (JSONObject image : each(item.optJSONArray("featureImages"))) {
                        all.put(new JSONObject().put("url", image.getString("src")).put("caption", image.getString("caption")));
                    }
                }
                for (JSONObject item : each(byKey(items("recipes.json", "recipes"), "recipeid", sid))) {
                    all = join(all, item.optJSONArray("slideshow"));
                }
                for (JSONObject slide : each(all)) {
                    html.append(figure(slide.getString("url"), slide.getString("caption")));
                }
            }
            return html("Slide Show" + ("y".equals(query.get("fs")) ? " (full screen)" : ""), html.toString());
        } else if (name.equals("mobileFeaturesFrontPage") || name.equals("disqusCommentsDisplay")) {
            for (JSONObject story : each(byKey(items("stories.json", "stories"), "storyid", query.get("sid")))) {
                html.append("<h2>").append(story.getString("title")).append("</h2>");
                JSONArray comments = story.optJSONArray("comments");
                for (int i = 0; comments != null && i < comments.length(); i++) {
                    html.append("<p class=\"comment\">").append(comments.getString(i)).append("</p>");
                }
                html.append("<p>").append(comments == null ? 0 : comments.length()).append(" comments</p>");
            }
            return html("Comments", html.toString());
        } else if (name.equals("respSubStoryMapApps")) {
            for (JSONObject story : each(byKey(items("stories.json", "stories"), "storyid", query.get("storyid")))) {
                html.append("<p class=\"address\">").append(story.getString("gaddress")).append("</p>");
            }
            return html("Map", html.toString());
        } else if (name.equals("App_External_Video") || name.equals("App_Video_Player")) {
            String id = name.equals("App_Video_Player") ? query.get("video") : query.get("vidid");
            html.append("<video src=\"http://{host}/media/").append(id).append(".mp4\"")
                    .append("y".equals(query.get("auto")) ? " autoplay" : "").append("></video>");
            return html("Video " + id, html.toString());
        }
        return null;
    }

    /** Files under stubs/data/content/media/ (images, captions); false when there is none. */
    private static boolean media(StubServers.Request request) throws IOException {
        File file = StubServers.file("data/content/media/" + request.path.substring(request.path.lastIndexOf('/') + 1));
        if (!request.path.contains("/media/") || !file.isFile()) {
            return false;
        }
        String type = file.getName().endsWith(".png") ? "image/png" : file.getName().endsWith(".vtt") ? "text/vtt" : "application/octet-stream";
        request.reply(200, type, Files.readAllBytes(file.toPath()));
        return true;
    }

    private static JSONArray items(String file, String key) throws JSONException {
        return new JSONObject(StubServers.data("content/" + file)).getJSONArray(key);
    }

    /** The items listed under a placement path, in data order, numbered by "placement" from 1. */
    private static JSONArray byPath(JSONArray items, String key, String path) throws JSONException {
        JSONArray found = new JSONArray();
        for (JSONObject item : each(items)) {
            JSONArray paths = item.getJSONArray(key);
            for (int i = 0; i < paths.length(); i++) {
                if (paths.getString(i).equals(path)) {
                    found.put(item);
                    break;
                }
            }
        }
        return found;
    }

    /** The items whose key equals the value (all items for a null value). */
    private static JSONArray byKey(JSONArray items, String key, String value) throws JSONException {
        JSONArray found = new JSONArray();
        for (JSONObject item : each(items)) {
            if (value == null || item.getString(key).equals(value)) {
                found.put(item);
            }
        }
        return found;
    }

    /** The items holding every word of the keywords ("+" or spaces between words) in one of the fields. */
    private static JSONArray search(JSONArray items, String keywords, String... fields) throws JSONException {
        JSONArray found = new JSONArray();
        String[] words = (keywords == null ? "" : keywords.trim().toLowerCase(Locale.ENGLISH)).split("[+\\s]+");
        for (JSONObject item : each(items)) {
            String text = "";
            for (String field : fields) {
                text += " " + item.getString(field).toLowerCase(Locale.ENGLISH);
            }
            boolean all = words.length > 0 && !words[0].isEmpty();
            for (String word : words) {
                all = all && text.contains(word);
            }
            if (all) {
                found.put(item);
            }
        }
        return found;
    }

    /** {outer:{inner:[...]}} with "placement" = position + 1 and the data-only keys left out. */
    private static JSONObject list(String outer, String inner, JSONArray items) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject item : each(items)) {
            item.remove("paths");
            item.remove("comments");
            item.put("placement", String.valueOf(out.length() + 1));
            out.put(item);
        }
        return new JSONObject().put(outer, new JSONObject().put(inner, out));
    }

    /** The events of a calendar path (of one MM/dd/yyyy date when given), each dated today + its "day". */
    private static JSONObject events(String path, String date) throws JSONException {
        JSONArray out = new JSONArray();
        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        for (JSONObject event : each(items("events.json", "events"))) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.DAY_OF_YEAR, event.getInt("day"));
            String eventDate = format.format(day.getTime());
            if (event.getString("path").equals(path) && (date == null || eventDate.equals(date))) {
                event.remove("path");
                event.remove("day");
                out.put(event.put("date", eventDate));
            }
        }
        return new JSONObject().put("events", new JSONObject().put("event", out));
    }

    private static List<JSONObject> each(JSONArray array) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    private static JSONArray join(JSONArray into, JSONArray more) throws JSONException {
        for (int i = 0; more != null && i < more.length(); i++) {
            into.put(more.get(i));
        }
        return into;
    }

    private static String figure(String url, String caption) {
        return "<figure><img src=\"" + url + "\" /><figcaption>" + caption + "</figcaption></figure>";
    }

    static String html(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
    }
}

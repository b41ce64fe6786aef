/*
 * Stand-in for the station's weather paths (the weather screens' server side), computed from stubs/data/weather:
 * - templates/appWeatherForecastSetup: the forecast discussion (paragraphs as escaped HTML, which ViewWeather
 *   decodes twice), statistics, imagery and videos, the newest video last (the app keeps the last one);
 * - getlatlng.php?zip=: "zip,lat,lng" of that zip in zips.csv, or of the numerically nearest zip;
 * - templates/fullscreenInteractiveRadar?appzip=: the web radar page (the Amazon path), centred on that zip likewise;
 * - api.example/modules/severe/api/severe_counties_<CALL>.json: the counties of that station in counties.csv,
 *   sorted by name, as {"counties":{"county":[{name,fips,state}]}}.
 * The station site hands requests to answer(); as the site of api.example it answers alone.
 */
package stubs.station;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.server.StubServers;

public class WeatherPaths implements StubServers.Site {

    private static final Pattern COUNTIES = Pattern.compile("/modules/severe/api/severe_counties_([A-Za-z0-9]+)\\.json");

    @Override
    public void handle(StubServers.Request request) throws IOException {
        if (!answer(request)) {
            request.notFound();
        }
    }

    /** Answers the request if it is one of the weather paths; false leaves it to the caller. */
    public static boolean answer(StubServers.Request request) throws IOException {
        String path = request.path;
        Matcher counties = COUNTIES.matcher(path);
        try {
            if (path.endsWith("/templates/appWeatherForecastSetup")) {
                request.reply(200, "application/json", forecastSetup().toString());
            } else if (path.endsWith("/getlatlng.php")) {
                String zip = request.query.containsKey("zip") ? request.query.get("zip") : "";
                String[] row = nearestZip(zip.replace(" (GPS)", "").trim());
                if (row == null) {
                    request.notFound();
                } else {
                    request.reply(200, "text/plain", row[0] + "," + row[1] + "," + row[2]);
                }
            } else if (path.endsWith("/templates/fullscreenInteractiveRadar")) {
                String[] row = nearestZip(request.query.containsKey("appzip") ? request.query.get("appzip").trim() : "");
                if (row == null) {
                    request.notFound();
                } else {
                    request.reply(200, "text/html", "<html><head><title>Interactive Radar</title></head><body><div class=\"radar\" data-lat=\""
                            + row[1] + "\" data-lng=\"" + row[2] + "\">Radar: " + row[3] + " (" + row[0] + ")</div></body></html>");
                }
            } else if (counties.matches()) {
                JSONArray list = counties(counties.group(1));
                if (list.length() == 0) {
                    request.notFound();
                } else {
                    request.reply(200, "application/json", new JSONObject().put("counties", new JSONObject().put("county", list)).toString());
                }
            } else {
                return false;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private static JSONObject forecastSetup() throws JSONException {
        JSONObject data = new JSONObject(StubServers.data("weather/forecast_setup.json"));
        StringBuilder html = new StringBuilder();
        JSONArray paragraphs = data.getJSONArray("discussion");
        for (int i = 0; i < paragraphs.length(); i++) {
            html.append("&lt;p&gt;").append(paragraphs.getString(i).replace("&", "&amp;amp;").replace("<", "&amp;lt;")).append("&lt;/p&gt;");
        }
        List<JSONObject> videos = new ArrayList<JSONObject>();
        JSONArray videoData = data.getJSONArray("video");
        for (int i = 0; i < videoData.length(); i++) {
            videos.add(videoData.getJSONObject(i));
        }
        Collections.sort(videos, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return a.optString("published").compareTo(b.optString("published"));
            }
        });
        JSONArray videoList = new JSONArray();
        for (JSONObject video : videos) {
            video.remove("published");
            videoList.put(video);
        }
        return new JSONObject()
                .put("detailedForecast", html.toString())
                .put("statistics", data.getJSONArray("statistics"))
                .put("imagery", data.getJSONArray("imagery"))
                .put("video", videoList);
    }

    /** The row {zip, lat, lng, place} of the zip, or of the numerically nearest one; null for a zip that is no number. */
    public static String[] nearestZip(String zip) {
        if (!zip.matches("\\d{5}")) {
            return null;
        }
        int wanted = Integer.parseInt(zip);
        String[] best = null;
        for (String[] row : rows("weather/zips.csv")) {
            if (best == null || Math.abs(Integer.parseInt(row[0]) - wanted) < Math.abs(Integer.parseInt(best[0]) - wanted)) {
                best = row;
            }
        }
        return best;
    }

    private static JSONArray counties(String callLetters) throws JSONException {
        List<String[]> rows = new ArrayList<String[]>();
        for (String[] row : rows("weather/counties.csv")) {
            if (row[0].equalsIgnoreCase(callLetters)) {
                rows.add(row);
            }
        }
        Collections.sort(rows, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return a[2].compareTo(b[2]);
            }
        });
        JSONArray list = new JSONArray();
        for (String[] row : rows) {
            list.put(new JSONObject().put("name", row[2]).put("fips", row[1]).put("state", row[3]));
        }
        return list;
    }

    /** The rows of a CSV data file without its header line. */
    private static List<String[]> rows(String name) {
        List<String[]> rows = new ArrayList<String[]>();
        String[] lines = StubServers.data(name).split("\n");
        for (int i = 1; i < lines.length; i++) {
            if (!lines[i].trim().isEmpty()) {
                rows.add(lines[i].trim().split(","));
            }
        }
        return rows;
    }
}

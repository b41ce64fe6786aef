/*
 * Stand-in for the station's servers: the setup host (data.newsapp.example), the station domain the setup names
 * (launch info, severe alert text, terms, privacy and banner pages, the closings and alerts pages, placeholder
 * images), the weather feed host
 * (wsi_data_feed_json.php, getzip.php), the push list host (data.stationfeed.example, https) and the hosts of the
 * setup's other servers. Answers are computed from stubs/data/station: the setup document from the station's
 * settings, buttons and banners (banner dates relative to today), launch info from the lead story of the home
 * placement (stubs/data/content/stories.json) and the station's active closings (also listed, with the names of
 * stubs/data/content/closings.json, on /weather/closings; /weather/alerts lists the alert texts), weather from each zip's
 * observation and daily outlook (derived fields, day names, hourly curve and moon phase computed), the nearest zip
 * with weather to a point (positions from stubs/data/weather/zips.csv), push messages per station newest first,
 * and the default ad images (media.broadcaster.example) of the size their name gives.
 * One site class serves all these hosts; paths do not collide. Other paths go to WeatherPaths and ContentPaths;
 * add new ones to the switch in handle().
 */
package stubs.station;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import stubs.server.StubServers;

public class StationSite implements StubServers.Site {

    private static final String[] MOON_PHASES = {"New Moon", "Waxing Crescent", "First Quarter", "Waxing Gibbous",
            "Full Moon", "Waning Gibbous", "Last Quarter", "Waning Crescent"};

    @Override
    public void handle(StubServers.Request request) throws IOException {
        String path = request.path;
        try {
            switch (path) {
                case "/templates/appLaunchInfo":
                    request.reply(200, "text/plain", launchInfo(stationByDomain(request.host), request.host));
                    return;
                case "/templates/appSevereWeatherAlert":
                    request.reply(200, "text/plain", severeAlert(stationByDomain(request.host)));
                    return;
                case "/templates/termsofuse":
                case "/templates/privacypolicy":
                case "/contests":
                case "/holiday":
                    request.reply(200, "text/html", StubServers.data("station/pages" + path.substring(path.lastIndexOf('/')) + ".html"));
                    return;
                case "/weather/closings":
                    request.reply(200, "text/html", closingsPage(stationByDomain(request.host)));
                    return;
                case "/weather/alerts":
                    String alerts = severeAlert(stationByDomain(request.host));
                    request.reply(200, "text/html", page("Weather Alerts", alerts.equals("none")
                            ? new String[] {"No active alerts."} : alerts.split("\n")));
                    return;
                case "/wsi_data_feed_json.php":
                    JSONObject zip = zipData(request.query.get("zip"));
                    if (zip == null) {
                        request.notFound();
                    } else {
                        request.reply(200, "application/json", weather(zip, new Date()).toString());
                    }
                    return;
                case "/getzip.php":
                    request.reply(200, "text/plain", nearestZip(Double.parseDouble(request.query.get("lat")),
                            Double.parseDouble(request.query.get("lng"))));
                    return;
                default:
                    break;
            }
            if (path.matches("/Apps/setup_[a-z0-9]+\\.txt")) {
                JSONObject station = stations().optJSONObject(path.substring(12, path.length() - 4));
                if (station == null) {
                    request.notFound();
                } else {
                    request.reply(200, "text/plain", setup(station, new Date()).toString());
                }
            } else if (path.matches("/Push/push_[a-z0-9]+\\.txt")) {
                JSONArray messages = new JSONObject(StubServers.data("station/push.json"))
                        .optJSONArray(path.substring(11, path.length() - 4));
                if (messages == null) {
                    request.notFound();
                } else {
                    request.reply(200, "text/plain", pushList(messages).toString());
                }
            } else if (path.matches("/images/\\d{1,4}x\\d{1,4}/[0-9A-Fa-f]{6}\\.png")) {
                String[] parts = path.split("[/x.]");
                request.reply(200, "image/png", png(Integer.parseInt(parts[2]), Integer.parseInt(parts[3]),
                        Integer.parseInt(parts[4], 16)));
            } else if (path.matches("/designimages/android_app_default_ad_\\d{1,4}x\\d{1,4}\\.jpg")) {
                String[] size = path.substring(37, path.length() - 4).split("x");
                request.reply(200, "image/png", png(Integer.parseInt(size[0]), Integer.parseInt(size[1]), 0x37474F));
            } else if (!WeatherPaths.answer(request) && !ContentPaths.answer(request)) {
                request.notFound();
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static JSONObject stations() throws JSONException {
        return new JSONObject(StubServers.data("station/stations.json"));
    }

    /** The station whose setup names this host as its domain (null if none). */
    static JSONObject stationByDomain(String host) throws JSONException {
        JSONObject stations = stations();
        for (Iterator<String> keys = stations.keys(); keys.hasNext(); ) {
            JSONObject station = stations.getJSONObject(keys.next());
            if (station.getJSONObject("settings").getString("domain").equalsIgnoreCase(host)) {
                return station;
            }
        }
        return null;
    }

    /** "640x360/8B1A1A" names a placeholder image served by this site on the station's domain. */
    static String imageUrl(JSONObject settings, String image) throws JSONException {
        return image.isEmpty() ? "" : "http://" + settings.getString("domain") + "/images/" + image + ".png";
    }

    /** The setup document: settings, home tiles, drawer containers and banners with every field the parser reads. */
    static JSONObject setup(JSONObject station, Date now) throws JSONException {
        JSONObject settings = station.getJSONObject("settings");
        String adzone = settings.getString("default_adzone");

        JSONArray tiles = new JSONArray();
        JSONArray home = station.getJSONArray("homescreen");
        for (int i = 0; i < home.length(); i++) {
            JSONObject tile = button(home.getJSONObject(i), adzone);
            tile.put("image", imageUrl(settings, home.getJSONObject(i).optString("image")));
            tiles.put(tile);
        }

        JSONArray containers = new JSONArray();
        JSONArray given = station.getJSONArray("container");
        for (int i = 0; i < given.length(); i++) {
            JSONArray buttons = new JSONArray();
            JSONArray list = given.getJSONObject(i).getJSONArray("buttons");
            for (int j = 0; j < list.length(); j++) {
                buttons.put(button(list.getJSONObject(j), adzone));
            }
            containers.put(new JSONObject().put("title", given.getJSONObject(i).getString("title")).put("buttons", buttons));
        }

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        JSONArray banners = new JSONArray();
        JSONArray list = station.getJSONArray("banners");
        for (int i = 0; i < list.length(); i++) {
            JSONObject b = list.getJSONObject(i);
            banners.put(new JSONObject()
                    .put("id", b.getString("id"))
                    .put("image", imageUrl(settings, b.getString("image")))
                    .put("image2x", imageUrl(settings, b.getString("image2x")))
                    .put("image_land", imageUrl(settings, b.optString("image_land", b.getString("image"))))
                    .put("image_land2x", imageUrl(settings, b.optString("image_land2x", b.getString("image2x"))))
                    .put("link", b.getString("link"))
                    .put("module", b.getString("module"))
                    .put("type", b.getString("type"))
                    .put("startDate", day.format(addDays(now, b.getInt("startDays"))))
                    .put("endDate", day.format(addDays(now, b.getInt("endDays"))))
                    .put("startTime", b.getString("startTime"))
                    .put("endTime", b.getString("endTime"))
                    .put("days", b.getString("days")));
        }

        return new JSONObject().put("setup", new JSONObject()
                .put("settings", new JSONArray().put(settings))
                .put("homescreen", new JSONArray().put(new JSONObject().put("buttons", tiles)))
                .put("container", containers)
                .put("banners", banners));
    }

    /** A button with every key the parser reads; absent ones are empty, the ad zone defaults to the station's. */
    private static JSONObject button(JSONObject given, String adzone) throws JSONException {
        return new JSONObject()
                .put("title", given.getString("title"))
                .put("data", given.optString("data"))
                .put("extra", given.optString("extra"))
                .put("action", given.getString("action"))
                .put("adzone", given.optString("adzone", adzone))
                .put("tempdata", given.optString("tempdata"));
    }

    /** "isBreaking|thumbnail|closings_true" from the lead story of the home placement and the active closings. */
    static String launchInfo(JSONObject station, String host) throws JSONException {
        if (station == null) {
            return "false||closings_false";
        }
        JSONObject settings = station.getJSONObject("settings");
        String placement = settings.getString("home_news_path");
        String flag = "false";
        String thumbnail = "";
        JSONArray stories = new JSONObject(StubServers.data("content/stories.json")).getJSONArray("stories");
        for (int i = 0; i < stories.length(); i++) {
            JSONObject story = stories.getJSONObject(i);
            if (contains(story.getJSONArray("paths"), placement)) {
                flag = story.getString("isBreaking");
                thumbnail = story.getString("thumbnail").replace("{host}", host);
                break;
            }
        }
        JSONArray closings = new JSONObject(StubServers.data("station/closings.json")).getJSONObject("active")
                .optJSONArray(settings.getString("station_callletters"));
        return flag + "|" + thumbnail + "|" + (closings != null && closings.length() > 0 ? "closings_true" : "closings_false");
    }

    /** The station's active closings, each as "organisation: status". */
    static String closingsPage(JSONObject station) throws JSONException {
        String call = station == null ? "" : station.getJSONObject("settings").getString("station_callletters");
        JSONArray active = new JSONObject(StubServers.data("station/closings.json")).getJSONObject("active").optJSONArray(call);
        JSONArray orgs = new JSONObject(StubServers.data("content/closings.json")).getJSONObject("stations").optJSONArray(call);
        List<String> lines = new ArrayList<String>();
        for (int i = 0; active != null && i < active.length(); i++) {
            for (int j = 0; orgs != null && j < orgs.length(); j++) {
                if (orgs.getJSONObject(j).getString("id").equals(active.getJSONObject(i).getString("id"))) {
                    lines.add(orgs.getJSONObject(j).getString("name") + ": " + active.getJSONObject(i).getString("status"));
                }
            }
        }
        return page("School Closings", lines.isEmpty() ? new String[] {"No closings."} : lines.toArray(new String[0]));
    }

    private static String page(String title, String[] lines) {
        StringBuilder body = new StringBuilder("<h1>" + title + "</h1>");
        for (String line : lines) {
            body.append("<p>").append(line).append("</p>");
        }
        return ContentPaths.html(title, body.toString());
    }

    /** The text of every active alert for the station's home zip, or a body too short to count as an alert. */
    static String severeAlert(JSONObject station) throws JSONException {
        StringBuilder text = new StringBuilder();
        if (station != null) {
            String zip = station.getJSONObject("settings").getString("default_zip_code");
            JSONArray alerts = weatherData().getJSONArray("alerts");
            for (int i = 0; i < alerts.length(); i++) {
                JSONObject alert = alerts.getJSONObject(i);
                if (alert.getBoolean("active") && contains(alert.getJSONArray("zips"), zip)) {
                    text.append(text.length() > 0 ? "\n" : "").append(alert.getString("text"));
                }
            }
        }
        return text.length() > 0 ? text.toString() : "none";
    }

    private static boolean contains(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return true;
            }
        }
        return false;
    }

    static JSONObject weatherData() throws JSONException {
        return new JSONObject(StubServers.data("station/weather.json"));
    }

    static JSONObject zipData(String zip) throws JSONException {
        return zip == null ? null : weatherData().getJSONObject("zips").optJSONObject(zip.trim());
    }

    /** The zip with weather data nearest to the point, by the positions in stubs/data/weather/zips.csv. */
    static String nearestZip(double lat, double lng) throws JSONException {
        JSONObject zips = weatherData().getJSONObject("zips");
        String best = "";
        double bestDistance = Double.MAX_VALUE;
        for (String line : StubServers.data("weather/zips.csv").split("\n")) {
            String[] cols = line.trim().split(",");
            if (cols.length < 3 || !zips.has(cols[0])) {
                continue;
            }
            double dLat = Double.parseDouble(cols[1]) - lat;
            double dLng = (Double.parseDouble(cols[2]) - lng) * Math.cos(Math.toRadians(lat));
            if (dLat * dLat + dLng * dLng < bestDistance) {
                bestDistance = dLat * dLat + dLng * dLng;
                best = cols[0];
            }
        }
        return best;
    }

    /** The weather feed for one zip: currents, daily forecasts and 24 hourly forecasts from now. */
    static JSONObject weather(JSONObject zip, Date now) throws JSONException {
        JSONObject cur = zip.getJSONObject("current");
        JSONArray days = zip.getJSONArray("days");
        int t = cur.getInt("temperature");
        int wind = cur.getInt("wind_speed");

        Calendar clock = Calendar.getInstance();
        clock.setTime(now);
        clock.set(Calendar.MINUTE, 0);
        clock.set(Calendar.SECOND, 0);
        clock.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat local = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.US);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        int today = clock.get(Calendar.DAY_OF_YEAR);

        JSONArray hourly = new JSONArray();
        int[] next = new int[24];
        for (int h = 0; h < 24; h++) {
            int dayIndex = Math.min(clock.get(Calendar.DAY_OF_YEAR) == today ? 0 : 1, days.length() - 1);
            JSONObject day = days.getJSONObject(dayIndex);
            int hour = clock.get(Calendar.HOUR_OF_DAY);
            int temp = h == 0 ? t : hourTemp(days, dayIndex, hour);
            next[h] = temp;
            boolean daytime = hour >= 6 && hour < 18;
            String sky = day.getString(daytime ? "sky_day" : "sky_night");
            int rh = day.getInt("rh");
            int mph = day.getInt("wind");
            int uv = daytime ? (int) Math.round(day.getInt("uv") * Math.sin(Math.PI * (hour - 6) / 12.0)) : 0;
            String icon = String.valueOf(day.getInt(daytime ? "icon_day" : "icon_night"));
            int dew = dewpoint(temp, rh);
            hourly.put(new JSONObject()
                    .put("valid_date_utc", utc.format(clock.getTime()))
                    .put("valid_date_local", local.format(clock.getTime()))
                    .put("temp", s(temp)).put("temp_c", s(c(temp)))
                    .put("sky_code", icon).put("sky_code_ext", icon).put("icon_code", icon)
                    .put("sky_long", sky).put("sky_medium", sky).put("sky_short", sky)
                    .put("precip_chance", s(day.getInt(daytime ? "precip_day" : "precip_night"))).put("snow_chance", "0")
                    .put("rh", s(rh))
                    .put("wind_speed_mph", s(mph)).put("wind_speed_km", s(km(mph))).put("wind_speed_kn", s(kn(mph)))
                    .put("wind_deg", s(day.getInt("wind_deg"))).put("wind_dir", day.getString("wind_dir"))
                    .put("heat_index", s(heatIndex(temp, rh))).put("heat_index_c", s(c(heatIndex(temp, rh))))
                    .put("wind_chill", s(windChill(temp, mph))).put("wind_chill_c", s(c(windChill(temp, mph))))
                    .put("visibility_mi", "10").put("visibility_km", "16")
                    .put("cloud_coverage", s(clouds(sky)))
                    .put("dewpoint", s(dew)).put("dewpoint_c", s(c(dew)))
                    .put("uv_index", s(uv)).put("uv_description", uvText(uv)).put("uv_warn", uv >= 6 ? "1" : "0"));
            clock.add(Calendar.HOUR_OF_DAY, 1);
        }

        int rh = cur.getInt("rh");
        int feels = t >= 80 ? heatIndex(t, rh) : windChill(t, wind);
        int sixMax = t;
        int sixMin = t;
        for (int h = 0; h < 6; h++) {
            sixMax = Math.max(sixMax, next[h]);
            sixMin = Math.min(sixMin, next[h]);
        }
        JSONObject currents = new JSONObject()
                .put("updated", local.format(now))
                .put("location", zip.getString("location"))
                .put("temperature", s(t)).put("temperature_c", s(c(t)))
                .put("dewpoint", s(cur.getInt("dewpoint"))).put("dewpoint_c", s(c(cur.getInt("dewpoint"))))
                .put("rh", s(rh))
                .put("wind_dir", cur.getString("wind_dir")).put("wind_speed", s(wind))
                .put("wind_deg", s(cur.getInt("wind_deg"))).put("wind_gusts", s(cur.getInt("wind_gusts")))
                .put("pressure", String.format(Locale.US, "%.2f", cur.getDouble("pressure")))
                .put("weather", cur.getString("sky")).put("sky", cur.getString("sky"))
                .put("icon_code", s(cur.getInt("icon_code")))
                .put("ceiling", s(cur.getInt("ceiling"))).put("visibility", s(cur.getInt("visibility")))
                .put("heat_index", s(heatIndex(t, rh))).put("heat_index_c", s(c(heatIndex(t, rh))))
                .put("wind_chill", s(windChill(t, wind))).put("wind_chill_c", s(c(windChill(t, wind))))
                .put("feels_like", s(feels)).put("feels_like_c", s(c(feels)))
                .put("snow_depth", "0")
                .put("six_hour_max", s(sixMax)).put("twenty_four_hour_max", s(days.getJSONObject(0).getInt("high")))
                .put("six_hour_min", s(sixMin)).put("twenty_four_hour_min", s(days.getJSONObject(0).getInt("low")))
                .put("six_hour_precip", "0.00").put("twenty_four_hour_precip", "0.00")
                .put("temp_trend", next[1] > t ? "rising" : next[1] < t ? "falling" : "steady");

        JSONArray daily = new JSONArray();
        SimpleDateFormat dayName = new SimpleDateFormat("EEEE", Locale.US);
        for (int i = 0; i < days.length(); i++) {
            JSONObject d = days.getJSONObject(i);
            Date date = addDays(now, i);
            int hi = d.getInt("high");
            int lo = d.getInt("low");
            int mph = d.getInt("wind");
            int nightMph = Math.max(0, mph - 3);
            int phase = moonPhase(date);
            daily.put(new JSONObject()
                    .put("day_name", dayName.format(date))
                    .put("temp_high", s(hi)).put("temp_high_c", s(c(hi)))
                    .put("temp_low", s(lo)).put("temp_low_c", s(c(lo)))
                    .put("short_phrase", d.getString("sky_day"))
                    .put("phrase_day", d.getString("sky_day") + ". High " + hi + ".")
                    .put("phrase_night", d.getString("sky_night") + ". Low " + lo + ".")
                    .put("icon_code", s(d.getInt("icon_day"))).put("sky_code", s(d.getInt("icon_day")))
                    .put("sky_text", d.getString("sky_day"))
                    .put("precip_chance", s(Math.max(d.getInt("precip_day"), d.getInt("precip_night"))))
                    .put("snow_chance", "0").put("rh", s(d.getInt("rh")))
                    .put("wind_speed_mph", s(mph)).put("wind_speed_km", s(km(mph))).put("wind_speed_kn", s(kn(mph)))
                    .put("wind_deg", s(d.getInt("wind_deg"))).put("wind_dir", d.getString("wind_dir"))
                    .put("cloud_coverage", s(clouds(d.getString("sky_day"))))
                    .put("uv_index", s(d.getInt("uv"))).put("uv_description", uvText(d.getInt("uv")))
                    .put("uv_warn", d.getInt("uv") >= 6 ? "1" : "0")
                    .put("sunrise", zip.getString("sunrise")).put("sunset", zip.getString("sunset"))
                    .put("moonrise", zip.getString("moonrise")).put("moonset", zip.getString("moonset"))
                    .put("moon_phase", s(phase)).put("moon_phase_text", MOON_PHASES[phase])
                    .put("sky_code_day", s(d.getInt("icon_day"))).put("sky_code_night", s(d.getInt("icon_night")))
                    .put("precip_chance_day", s(d.getInt("precip_day"))).put("precip_chance_night", s(d.getInt("precip_night")))
                    .put("icon_code_day", s(d.getInt("icon_day"))).put("icon_code_night", s(d.getInt("icon_night")))
                    .put("sky_text_day", d.getString("sky_day")).put("sky_text_night", d.getString("sky_night"))
                    .put("rh_night", s(Math.min(100, d.getInt("rh") + 15)))
                    .put("wind_speed_mph_night", s(nightMph)).put("wind_speed_km_night", s(km(nightMph)))
                    .put("wind_speed_kn_night", s(kn(nightMph)))
                    .put("wind_deg_night", s(d.getInt("wind_deg"))).put("wind_dir_night", d.getString("wind_dir"))
                    .put("phrase_day_c", d.getString("sky_day") + ". High " + c(hi) + ".")
                    .put("phrase_night_c", d.getString("sky_night") + ". Low " + c(lo) + ".")
                    .put("snow_amount_in", "0").put("snow_amount_cm", "0"));
        }

        return new JSONObject().put("weather", new JSONObject()
                .put("currents", new JSONArray().put(currents))
                .put("forecast_daily", new JSONArray().put(new JSONObject().put("forecast", daily)))
                .put("forecast_hourly", new JSONArray().put(new JSONObject().put("forecast", hourly))));
    }

    /** Temperature on a day's curve: the low at 6:00, the high at 15:00, falling towards the next low after. */
    private static int hourTemp(JSONArray days, int dayIndex, int hour) throws JSONException {
        JSONObject day = days.getJSONObject(dayIndex);
        int hi = day.getInt("high");
        int lo = day.getInt("low");
        if (hour < 6) {
            int prevHigh = dayIndex > 0 ? days.getJSONObject(dayIndex - 1).getInt("high") : hi;
            return (int) Math.round(lo + (prevHigh - lo) * (1 + Math.cos(Math.PI * (hour + 9) / 15.0)) / 2);
        } else if (hour <= 15) {
            return (int) Math.round(lo + (hi - lo) * (1 - Math.cos(Math.PI * (hour - 6) / 9.0)) / 2);
        }
        int nextLow = dayIndex + 1 < days.length() ? days.getJSONObject(dayIndex + 1).getInt("low") : lo;
        return (int) Math.round(nextLow + (hi - nextLow) * (1 + Math.cos(Math.PI * (hour - 15) / 15.0)) / 2);
    }

    private static String s(int value) {
        return String.valueOf(value);
    }

    private static int c(int fahrenheit) {
        return (int) Math.round((fahrenheit - 32) * 5 / 9.0);
    }

    private static int km(int mph) {
        return (int) Math.round(mph * 1.609);
    }

    private static int kn(int mph) {
        return (int) Math.round(mph * 0.869);
    }

    /** NWS heat index (Rothfusz) from 80°F up, else the temperature. */
    private static int heatIndex(int t, int rh) {
        if (t < 80) {
            return t;
        }
        return (int) Math.round(-42.379 + 2.04901523 * t + 10.14333127 * rh - 0.22475541 * t * rh
                - 0.00683783 * t * t - 0.05481717 * rh * rh + 0.00122874 * t * t * rh
                + 0.00085282 * t * rh * rh - 0.00000199 * t * t * rh * rh);
    }

    /** NWS wind chill at 50°F and below with wind over 3 mph, else the temperature. */
    private static int windChill(int t, int mph) {
        if (t > 50 || mph <= 3) {
            return t;
        }
        double v = Math.pow(mph, 0.16);
        return (int) Math.round(35.74 + 0.6215 * t - 35.75 * v + 0.4275 * t * v);
    }

    /** Dew point (Magnus formula) in °F from temperature and relative humidity. */
    private static int dewpoint(int t, int rh) {
        double tc = (t - 32) * 5 / 9.0;
        double g = Math.log(Math.max(rh, 1) / 100.0) + 17.62 * tc / (243.12 + tc);
        return (int) Math.round((243.12 * g / (17.62 - g)) * 9 / 5 + 32);
    }

    private static int clouds(String sky) {
        String text = sky.toLowerCase(Locale.US);
        if (text.equals("sunny") || text.equals("clear")) {
            return 5;
        } else if (text.startsWith("mostly sunny") || text.startsWith("mostly clear")) {
            return 20;
        } else if (text.startsWith("partly")) {
            return 45;
        } else if (text.startsWith("mostly cloudy")) {
            return 75;
        }
        return 95;
    }

    private static String uvText(int uv) {
        return uv <= 2 ? "Low" : uv <= 5 ? "Moderate" : uv <= 7 ? "High" : uv <= 10 ? "Very High" : "Extreme";
    }

    /** Eighth of the lunar cycle (0 new moon .. 4 full moon .. 7), counted from the new moon of 2000-01-06 18:14 UTC. */
    static int moonPhase(Date date) {
        double days = (date.getTime() - 947182440000L) / 86400000.0;
        double age = days / 29.530588853 - Math.floor(days / 29.530588853);
        return (int) Math.floor(age * 8 + 0.5) % 8;
    }

    private static Date addDays(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTime();
    }

    /** The station's push messages newest first, dates in the app's "M/d/yy hh:mm a" form. */
    static JSONObject pushList(JSONArray messages) throws JSONException {
        final SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
        SimpleDateFormat shown = new SimpleDateFormat("M/d/yy hh:mm a", Locale.US);
        List<JSONObject> sorted = new ArrayList<JSONObject>();
        for (int i = 0; i < messages.length(); i++) {
            sorted.add(messages.getJSONObject(i));
        }
        Collections.sort(sorted, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("date").compareTo(a.optString("date"));
            }
        });
        JSONArray list = new JSONArray();
        for (JSONObject m : sorted) {
            try {
                list.put(new JSONObject()
                        .put("push_category", m.getString("category"))
                        .put("push_date", shown.format(iso.parse(m.getString("date"))))
                        .put("push_message", m.getString("message"))
                        .put("push_title", m.getString("title"))
                        .put("sid", m.getString("sid"))
                        .put("st", m.getString("st"))
                        .put("mn", m.getString("mn")));
            } catch (ParseException e) {
                throw new IllegalStateException(e);
            }
        }
        return new JSONObject().put("notifications", new JSONObject().put("notification", list));
    }

    /** A solid-colour RGB PNG of the given size. */
    static byte[] png(int width, int height, int rgb) throws IOException {
        byte[] row = new byte[1 + width * 3];
        for (int x = 0; x < width; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(raw);
        for (int y = 0; y < height; y++) {
            deflater.write(row);
        }
        deflater.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height)
                .put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}

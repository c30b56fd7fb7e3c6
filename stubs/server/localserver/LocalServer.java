/*
 * Local stand-in for the web services the news app calls (not part of the app). One server on
 * 127.0.0.1, ports 80 (http) and 443 (https), answers for every host name in stubs/hosts by
 * the Host header: the news site's JSON API, its web pages and images, the jobs board and the
 * weather API, all computed per request from the JSON files in stubs/data.
 *
 * System properties: localserver.data (data folder, default stubs/data), localserver.keystore
 * (PKCS12 key store holding the certificate for those names, default target/localserver.p12),
 * localserver.storepass (its password, default changeit), localserver.down (while set, every
 * request is answered 503), localserver.answer (while set, every request with a query, the API
 * calls, is answered 200 with this body).
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class LocalServer implements HttpHandler {

    /** The news site answers under all these names. */
    static final Set<String> SITE = new HashSet<>(Arrays.asList("news.example", "news-portal.example",
            "newsportal.example", "islanddaily.example", "harborpress.example", "newsdesk.example"));
    static final String JOBS = "jobs-board.example";
    static final String WEATHER = "api.openweathermap.org";
    static final String SITE_URL = "https://news.example";
    static final String JOBS_URL = "https://jobs-board.example";
    static final String UPLOADS = "/wp-content/uploads/";
    static final Pattern IMAGE = Pattern.compile("/wp-content/uploads/([a-z0-9]+)(?:-(\\d+)x(\\d+))?\\.png");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final JsonObject news;
    private final JsonArray jobs;
    private final JsonArray stations;
    private final Map<Integer, JsonObject> categories = new LinkedHashMap<>();
    /** Posts in the API's full form, newest first. */
    private final List<JsonObject> posts = new ArrayList<>();
    /** Every path that serves a web page, without its trailing slash, with the page's title and HTML body. */
    private final Map<String, String[]> pages = new HashMap<>();
    /** Image names the data's URLs use. */
    private final Set<String> images = new HashSet<>();
    /** View counts by post id. */
    private final Map<Integer, Integer> views = new HashMap<>();

    /**
     * Starts the server once per JVM; later calls do nothing. The mark is a system property, so it
     * holds across class loaders (each Robolectric sandbox loads this class anew).
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("localserver.started") != null) {
            return;
        }
        String data = System.getProperty("localserver.data", "stubs/data");
        final LocalServer handler = new LocalServer(data);
        char[] pass = System.getProperty("localserver.storepass", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("localserver.keystore", "target/localserver.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        final HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer s : new HttpServer[]{http, https}) {
            s.createContext("/", handler);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "localserver");
                t.setDaemon(true);
                return t;
            }));
        }
        // The servers' dispatcher threads take the daemon flag of the thread that starts them,
        // so they are started from a daemon thread: a running server never keeps a JVM alive.
        Thread starter = new Thread(() -> {
            http.start();
            https.start();
        });
        starter.setDaemon(true);
        starter.start();
        starter.join();
        System.setProperty("localserver.started", "true");
    }

    /** Starts the server and serves until the process is stopped. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Local server on 127.0.0.1:80 and :443");
        new CountDownLatch(1).await();
    }

    LocalServer(String dir) throws IOException {
        news = read(dir, "news.json");
        jobs = read(dir, "jobs.json").getAsJsonArray("jobs");
        stations = read(dir, "weather.json").getAsJsonArray("stations");

        for (JsonElement e : news.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("id", c.get("id").getAsInt());
            o.addProperty("slug", slug(c.get("title").getAsString()));
            o.addProperty("title", c.get("title").getAsString());
            o.addProperty("description", "");
            o.addProperty("parent", c.get("parent").getAsInt());
            o.addProperty("post_count", 0);
            categories.put(c.get("id").getAsInt(), o);
        }
        List<JsonObject> raw = new ArrayList<>();
        for (JsonElement e : news.getAsJsonArray("posts")) {
            raw.add(e.getAsJsonObject());
        }
        raw.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
        for (JsonObject p : raw) {
            views.put(p.get("id").getAsInt(), p.get("views").getAsInt());
            for (JsonElement c : p.getAsJsonArray("cats")) {
                JsonObject cat = categories.get(c.getAsInt());
                cat.addProperty("post_count", cat.get("post_count").getAsInt() + 1);
            }
        }
        for (JsonObject p : raw) {
            JsonObject post = post(p);
            posts.add(post);
            pages.put(trim(post.get("url").getAsString().substring(SITE_URL.length())),
                    new String[]{post.get("title").getAsString(), article(post)});
        }
        for (JsonElement e : news.getAsJsonArray("pages")) {
            JsonObject p = e.getAsJsonObject();
            String title = p.get("title").getAsString();
            String text = p.has("text") ? p.get("text").getAsString() : title + ": this page is updated daily by the newsroom.";
            pages.put(trim(p.get("path").getAsString()), new String[]{title, "<p>" + text + "</p>"});
        }
        images.add(news.getAsJsonObject("splash").get("image").getAsString());
        images.addAll(news.getAsJsonObject("authors").keySet());
        for (JsonElement e : jobs) {
            images.add(e.getAsJsonObject().get("logo").getAsString());
        }
    }

    private static JsonObject read(String dir, String name) throws IOException {
        try (Reader r = Files.newBufferedReader(Paths.get(dir, name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    // ---------------------------------------------------------------- dispatch

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            in.readAllBytes();
        }
        // Set by the tests to stand for a site that is down.
        if (System.getProperty("localserver.down") != null) {
            send(ex, 503, "text/plain; charset=UTF-8", "Service Unavailable".getBytes(StandardCharsets.UTF_8));
            return;
        }
        // Set by the tests to stand for an API that answers with this body.
        String answer = System.getProperty("localserver.answer");
        if (answer != null && ex.getRequestURI().getRawQuery() != null) {
            send(ex, 200, "application/json; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
            return;
        }
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        try {
            if (SITE.contains(host)) {
                if (q.containsKey("json") && (path.equals("/") || path.equals("/category/main/"))) {
                    JsonObject body = site(q);
                    if (body == null) {
                        JsonObject err = error("Unknown method '" + q.get("json") + "'.");
                        send(ex, 404, "application/json; charset=UTF-8", gson.toJson(err).getBytes(StandardCharsets.UTF_8));
                    } else {
                        json(ex, 200, body);
                    }
                    return;
                }
                if (image(ex, path) || page(ex, pages.get(trim(path)))) {
                    return;
                }
            } else if (host.equals(JOBS)) {
                if (path.equals("/api/") && "get_category_posts".equals(q.get("json"))) {
                    json(ex, 200, jobs(q));
                    return;
                }
                if (image(ex, path) || page(ex, jobPage(path))) {
                    return;
                }
            } else if (host.equals(WEATHER) && path.equals("/data/2.5/weather")) {
                weather(ex, q);
                return;
            }
            send(ex, 404, "text/html; charset=UTF-8", html("Not Found", "<p>Nothing here.</p>").getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject site(Map<String, String> q) {
        switch (q.get("json")) {
            case "get_splashscreen": {
                JsonObject s = news.getAsJsonObject("splash");
                JsonObject p = new JsonObject();
                p.addProperty("id", 1);
                p.addProperty("title", s.get("title").getAsString());
                p.addProperty("thumbnail", SITE_URL + UPLOADS + s.get("image").getAsString() + ".png");
                JsonArray list = new JsonArray();
                list.add(p);
                JsonObject o = ok();
                o.addProperty("count", 1);
                o.add("posts", list);
                return o;
            }
            case "menusidepanel":
                return menu();
            case "get_postsincatandfeatured": {
                int featured = news.get("featured").getAsInt();
                List<JsonObject> rest = new ArrayList<>();
                for (JsonObject p : posts) {
                    if (p.get("id").getAsInt() != featured) {
                        rest.add(p);
                    }
                }
                JsonObject o = ok();
                o.add("featured", byId(String.valueOf(featured)));
                o.add("posts", array(rest.subList(0, Math.min(number(q, "count", 5), rest.size()))));
                return o;
            }
            case "get_categoryspecific_posts_new": {
                JsonArray all = new JsonArray();
                for (JsonObject c : categories.values()) {
                    all.add(section(c, number(q, "count", 3)));
                }
                JsonObject o = ok();
                o.add("allPosts", all);
                return o;
            }
            case "get_categorymore_posts": {
                JsonArray all = new JsonArray();
                for (String id : q.getOrDefault("cat", "").split(",")) {
                    JsonObject c = categories.get(parse(id.trim()));
                    if (c != null) {
                        all.add(section(c, number(q, "count", 10)));
                    }
                }
                JsonObject o = ok();
                o.add("allPosts", all);
                return o;
            }
            case "get_recent_posts":
                return paged(posts, q, "posts");
            case "get_poststopviewed": {
                List<JsonObject> top = new ArrayList<>(posts);
                top.sort((a, b) -> views.get(b.get("id").getAsInt()) - views.get(a.get("id").getAsInt()));
                JsonObject o = ok();
                o.add("allPosts", array(top.subList(0, Math.min(number(q, "limit", 10), top.size()))));
                return o;
            }
            case "get_category_posts": {
                JsonObject c = categories.get(parse(q.getOrDefault("id", "")));
                if (c == null) {
                    return error("Not found.");
                }
                JsonObject o = paged(inCategory(c), q, "posts");
                o.add("category", c);
                return o;
            }
            case "get_search_results": {
                String search = q.getOrDefault("search", "").trim().toLowerCase(Locale.ROOT);
                if (search.isEmpty()) {
                    return error("Include 'search' var in your request.");
                }
                List<JsonObject> found = new ArrayList<>();
                for (JsonObject p : posts) {
                    String text = (p.get("title").getAsString() + " " + p.get("content").getAsString())
                            .replaceAll("<[^>]*>", " ").toLowerCase(Locale.ROOT);
                    boolean all = true;
                    for (String word : search.split("\\s+")) {
                        all &= text.contains(word);
                    }
                    if (all) {
                        found.add(p);
                    }
                }
                return paged(found, q, "posts");
            }
            case "get_post": {
                JsonObject p = byId(q.containsKey("post_id") ? q.get("post_id") : q.getOrDefault("id", ""));
                if (p == null) {
                    return error("Not found.");
                }
                JsonObject o = ok();
                o.add("post", p);
                return o;
            }
            default:
                return null;
        }
    }

    private JsonObject menu() {
        JsonArray items = new JsonArray();
        int order = 1;
        for (JsonElement e : news.getAsJsonArray("menu")) {
            JsonObject m = e.getAsJsonObject();
            String object = m.get("object").getAsString();
            int objectId = m.get("object_id").getAsInt();
            String title;
            String url;
            int postParent = 0;
            if (object.equals("category")) {
                JsonObject c = categories.get(objectId);
                title = c.get("title").getAsString();
                url = SITE_URL + "/category/" + c.get("slug").getAsString() + "/";
                postParent = c.get("parent").getAsInt();
            } else if (object.equals("page")) {
                JsonObject page = null;
                for (JsonElement p : news.getAsJsonArray("pages")) {
                    if (p.getAsJsonObject().has("id") && p.getAsJsonObject().get("id").getAsInt() == objectId) {
                        page = p.getAsJsonObject();
                    }
                }
                title = page.get("title").getAsString();
                url = SITE_URL + page.get("path").getAsString();
            } else {
                title = m.get("title").getAsString();
                url = m.get("url").getAsString();
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", m.get("id").getAsInt());
            o.addProperty("menu_order", order++);
            o.addProperty("object", object);
            o.addProperty("object_id", String.valueOf(objectId));
            o.addProperty("menu_item_parent", String.valueOf(m.get("parent").getAsInt()));
            o.addProperty("title", title);
            o.addProperty("url", url);
            o.addProperty("post_parent", postParent);
            items.add(o);
        }
        JsonObject o = ok();
        o.add("menus1", items);
        return o;
    }

    private JsonObject jobs(Map<String, String> q) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : jobs) {
            JsonObject j = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            String title = j.get("title").getAsString();
            o.addProperty("id", j.get("id").getAsInt());
            o.addProperty("type", "job_listing");
            o.addProperty("slug", slug(title));
            o.addProperty("url", JOBS_URL + "/job/" + slug(title) + "-" + j.get("id").getAsInt() + "/");
            o.addProperty("title", title);
            o.addProperty("title_plain", title.replace("&amp;", "&"));
            o.addProperty("date", j.get("date").getAsString());
            JsonObject author = new JsonObject();
            author.addProperty("first_name", j.get("first").getAsString());
            author.addProperty("last_name", j.get("last").getAsString());
            author.addProperty("name", j.get("first").getAsString() + " " + j.get("last").getAsString());
            o.add("author", author);
            o.addProperty("thumbnail", JOBS_URL + UPLOADS + j.get("logo").getAsString() + "-120x120.png");
            JsonObject region = new JsonObject();
            region.addProperty("slug", slug(j.get("region").getAsString()));
            region.addProperty("title", j.get("region").getAsString());
            JsonArray regions = new JsonArray();
            regions.add(region);
            o.add("taxonomy_job_listing_region", regions);
            list.add(o);
        }
        list.sort((a, b) -> b.get("date").getAsString().compareTo(a.get("date").getAsString()));
        return paged(list, q, "posts");
    }

    /**
     * The real OpenWeatherMap API refuses a request without a valid appid key with a 401. This one
     * never reads appid and also ignores lang, so descriptions always come back as stored in the
     * data.
     */
    private void weather(HttpExchange ex, Map<String, String> q) throws IOException {
        double lat;
        double lon;
        // The real API can also find a place by q, id or zip. Here only lat and lon are read, so a
        // request that uses one of those other parameters gets this 400 instead.
        if (!q.containsKey("lat") || !q.containsKey("lon")) {
            weatherError(ex, "Nothing to geocode");
            return;
        }
        // The real API answers 400 when latitude is outside -90..90 or longitude is outside
        // -180..180. Here any number that parses is accepted and simply goes to the nearest
        // station.
        try {
            lat = Double.parseDouble(q.get("lat"));
            lon = Double.parseDouble(q.get("lon"));
        } catch (NumberFormatException e) {
            weatherError(ex, "wrong latitude or longitude");
            return;
        }
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement e : stations) {
            JsonObject s = e.getAsJsonObject();
            double d = distance(lat, lon, s.get("lat").getAsDouble(), s.get("lon").getAsDouble());
            if (d < bestDistance) {
                bestDistance = d;
                best = s;
            }
        }
        String units = q.getOrDefault("units", "standard");
        double temp = best.get("temp").getAsDouble();
        double wind = best.get("wind").getAsDouble();
        if (units.equals("imperial")) {
            temp = temp * 9 / 5 + 32;
            wind = wind * 2.23694;
        } else if (!units.equals("metric")) {
            temp = temp + 273.15;
        }
        // The answer has fewer fields than the real API's. There is no feels_like, temp_min,
        // temp_max, dt, timezone, visibility or clouds, sys has no sunrise or sunset, and the
        // weather entry has no id or icon.
        JsonObject o = new JsonObject();
        JsonObject coord = new JsonObject();
        coord.addProperty("lon", best.get("lon").getAsDouble());
        coord.addProperty("lat", best.get("lat").getAsDouble());
        o.add("coord", coord);
        JsonObject w = new JsonObject();
        w.addProperty("main", best.get("main").getAsString());
        w.addProperty("description", best.get("description").getAsString());
        JsonArray weather = new JsonArray();
        weather.add(w);
        o.add("weather", weather);
        JsonObject main = new JsonObject();
        main.addProperty("temp", Math.round(temp * 100) / 100.0);
        main.addProperty("pressure", best.get("pressure").getAsInt());
        main.addProperty("humidity", best.get("humidity").getAsInt());
        o.add("main", main);
        JsonObject windObject = new JsonObject();
        windObject.addProperty("speed", Math.round(wind * 100) / 100.0);
        windObject.addProperty("deg", best.get("deg").getAsInt());
        o.add("wind", windObject);
        JsonObject sys = new JsonObject();
        sys.addProperty("country", best.get("country").getAsString());
        o.add("sys", sys);
        o.addProperty("id", best.get("id").getAsInt());
        o.addProperty("name", best.get("name").getAsString());
        o.addProperty("cod", 200);
        json(ex, 200, o);
    }

    private void weatherError(HttpExchange ex, String message) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("cod", "400");
        o.addProperty("message", message);
        json(ex, 400, o);
    }

    /** Great-circle distance in kilometres. */
    private static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---------------------------------------------------------------- posts

    /** The full post object every news endpoint returns, built from a post of the data. */
    private JsonObject post(JsonObject p) {
        JsonObject o = new JsonObject();
        int id = p.get("id").getAsInt();
        String title = p.get("title").getAsString();
        String date = p.get("date").getAsString();
        String slug = slug(title);
        o.addProperty("id", id);
        o.addProperty("type", "post");
        o.addProperty("slug", slug);
        o.addProperty("url", SITE_URL + "/" + date.substring(0, 10).replace('-', '/') + "/" + slug + "/");
        o.addProperty("status", "publish");
        o.addProperty("title", title);
        o.addProperty("content", p.get("content").getAsString());
        String plain = p.get("content").getAsString().replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
        String[] words = plain.split(" ");
        // WordPress's default excerpt is 55 words long with this " [&hellip;]" ending. Here the
        // text is cut at 25 words instead.
        o.addProperty("excerpt", "<p>" + String.join(" ", Arrays.copyOf(words, Math.min(25, words.length)))
                + (words.length > 25 ? " [&hellip;]" : "") + "</p>");
        o.addProperty("date", date);
        o.addProperty("modified", p.has("modified") ? p.get("modified").getAsString() : date);

        JsonArray cats = new JsonArray();
        for (JsonElement c : p.getAsJsonArray("cats")) {
            cats.add(categories.get(c.getAsInt()));
        }
        o.add("categories", cats);
        JsonElement primary = p.has("primary") ? p.get("primary") : p.getAsJsonArray("cats").get(0);
        if (primary.isJsonNull()) {
            o.add("primary_category", JsonNull.INSTANCE);
            o.addProperty("primary_categoryid", 0);
        } else {
            o.addProperty("primary_category", categories.get(primary.getAsInt()).get("title").getAsString());
            o.addProperty("primary_categoryid", primary.getAsInt());
        }

        String authorKey = p.get("author").getAsString();
        JsonObject author = new JsonObject();
        author.addProperty("slug", authorKey);
        author.addProperty("name", news.getAsJsonObject("authors").get(authorKey).getAsString());
        author.addProperty("author_image_url", SITE_URL + UPLOADS + authorKey + "-96x96.png");
        o.add("author", author);

        String image = p.get("image").getAsString();
        images.add(image);
        o.addProperty("thumbnail", SITE_URL + UPLOADS + image + "-150x150.png");
        JsonObject thumbs = new JsonObject();
        thumbs.add("full", size(image, 800, 500, true));
        thumbs.add("thumbnail", size(image, 150, 150, false));
        thumbs.add("post-thumb-2", size(image, 400, 250, false));
        thumbs.add("post-thumb-3", size(image, 200, 125, false));
        o.add("thumbnail_images", thumbs);

        o.addProperty("post_format", p.has("video"));
        o.addProperty("video_source", p.has("video") ? p.get("video").getAsString() : "");
        o.add("review_rating", p.has("review_rating") ? p.get("review_rating") : JsonNull.INSTANCE);
        o.add("summary_text", p.has("summary_text") ? p.get("summary_text") : JsonNull.INSTANCE);

        JsonArray comments = new JsonArray();
        if (p.has("comments")) {
            for (JsonElement e : p.getAsJsonArray("comments")) {
                JsonObject c = e.getAsJsonObject();
                comments.add(comment(c, 0));
                // WordPress threads comments several levels deep. Here only one level of replies
                // is read, and each reply gets its top-level comment's id as its parent.
                if (c.has("replies")) {
                    for (JsonElement r : c.getAsJsonArray("replies")) {
                        comments.add(comment(r.getAsJsonObject(), c.get("id").getAsInt()));
                    }
                }
            }
        }
        o.add("comments", comments);
        o.addProperty("comment_count", comments.size());
        o.addProperty("comment_status", "open");
        return o;
    }

    private static JsonObject comment(JsonObject c, int parent) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.get("id").getAsInt());
        o.addProperty("name", c.get("name").getAsString());
        o.addProperty("url", "");
        o.addProperty("date", c.get("date").getAsString());
        o.addProperty("content", "<p>" + c.get("content").getAsString() + "</p>");
        o.addProperty("parent", parent);
        return o;
    }

    private static JsonObject size(String image, int w, int h, boolean full) {
        JsonObject o = new JsonObject();
        o.addProperty("url", SITE_URL + UPLOADS + image + (full ? "" : "-" + w + "x" + h) + ".png");
        o.addProperty("width", w);
        o.addProperty("height", h);
        return o;
    }

    private List<JsonObject> inCategory(JsonObject c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject p : posts) {
            for (JsonElement pc : p.getAsJsonArray("categories")) {
                if (pc.getAsJsonObject().get("id").getAsInt() == c.get("id").getAsInt()) {
                    list.add(p);
                }
            }
        }
        return list;
    }

    private JsonObject section(JsonObject c, int count) {
        List<JsonObject> list = inCategory(c);
        JsonObject o = new JsonObject();
        o.add("category", c);
        o.add("posts", array(list.subList(0, Math.min(count, list.size()))));
        return o;
    }

    private JsonObject byId(String id) {
        for (JsonObject p : posts) {
            if (p.get("id").getAsString().equals(id.trim())) {
                return p;
            }
        }
        return null;
    }

    /** One page of a list, WordPress JSON API style: count (default 10) and page (from 1). */
    private static JsonObject paged(List<JsonObject> list, Map<String, String> q, String key) {
        int count = Math.max(1, number(q, "count", 10));
        int page = Math.max(1, number(q, "page", 1));
        int from = Math.min((page - 1) * count, list.size());
        List<JsonObject> slice = list.subList(from, Math.min(from + count, list.size()));
        JsonObject o = ok();
        o.addProperty("count", slice.size());
        o.addProperty("count_total", list.size());
        o.addProperty("pages", (list.size() + count - 1) / count);
        o.add(key, array(slice));
        return o;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list) {
            a.add(o);
        }
        return a;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        return o;
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("error", message);
        return o;
    }

    // ---------------------------------------------------------------- pages and images

    private boolean page(HttpExchange ex, String[] page) throws IOException {
        if (page == null) {
            return false;
        }
        send(ex, 200, "text/html; charset=UTF-8", html(page[0], page[1]).getBytes(StandardCharsets.UTF_8));
        return true;
    }

    /** A job's page on the jobs board, by the url its listing gives. */
    private String[] jobPage(String path) {
        for (JsonElement e : jobs(new HashMap<>(Map.of("count", "1000"))).getAsJsonArray("posts")) {
            JsonObject j = e.getAsJsonObject();
            if (trim(j.get("url").getAsString().substring(JOBS_URL.length())).equals(trim(path))) {
                return new String[]{j.get("title").getAsString(), "<p>" + j.getAsJsonObject("author").get("name").getAsString()
                        + ", " + j.getAsJsonArray("taxonomy_job_listing_region").get(0).getAsJsonObject().get("title").getAsString()
                        + ". Posted " + j.get("date").getAsString() + ".</p>"};
            }
        }
        return null;
    }

    /** A post's permalink page: the article and its comment thread. */
    private static String article(JsonObject post) {
        StringBuilder b = new StringBuilder();
        b.append("<p><small>").append(post.get("date").getAsString()).append(" &middot; ")
                .append(post.getAsJsonObject("author").get("name").getAsString()).append("</small></p>")
                .append(post.get("content").getAsString());
        JsonArray comments = post.getAsJsonArray("comments");
        b.append("<h2 id=\"comments\">").append(comments.size()).append(comments.size() == 1 ? " Comment" : " Comments").append("</h2>");
        for (JsonElement e : comments) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("parent").getAsInt() == 0) {
                b.append("<div class=\"comment\"><b>").append(c.get("name").getAsString()).append("</b> ")
                        .append(c.get("date").getAsString()).append(c.get("content").getAsString());
                for (JsonElement r : comments) {
                    JsonObject reply = r.getAsJsonObject();
                    if (reply.get("parent").getAsInt() == c.get("id").getAsInt()) {
                        b.append("<div class=\"reply\" style=\"margin-left:2em\"><b>").append(reply.get("name").getAsString())
                                .append("</b> ").append(reply.get("date").getAsString()).append(reply.get("content").getAsString()).append("</div>");
                    }
                }
                b.append("</div>");
            }
        }
        return b.toString();
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private boolean image(HttpExchange ex, String path) throws IOException {
        Matcher m = IMAGE.matcher(path);
        if (!m.matches() || !images.contains(m.group(1))) {
            return false;
        }
        // WordPress serves only the image sizes it generated at upload time and gives a 404 for
        // any other. Here any width and height from 1 to 2000 in the file name is drawn on request
        // as a flat colour picture, not a photo.
        int w = m.group(2) == null ? 800 : Integer.parseInt(m.group(2));
        int h = m.group(3) == null ? 500 : Integer.parseInt(m.group(3));
        if (w < 1 || h < 1 || w > 2000 || h > 2000) {
            return false;
        }
        send(ex, 200, "image/png", png(w, h, m.group(1).hashCode()));
        return true;
    }

    /** A plain PNG: a colour picked by the image name, with a lighter band across the middle. */
    static byte[] png(int w, int h, int seed) throws IOException {
        int[][] palette = {{0x1f, 0x5f, 0x8b}, {0x2e, 0x7d, 0x32}, {0xb7, 0x1c, 0x1c}, {0xef, 0x6c, 0x00},
                {0x6a, 0x1b, 0x9a}, {0x00, 0x83, 0x8f}, {0x5d, 0x40, 0x37}, {0x37, 0x47, 0x4f}};
        int[] c = palette[Math.floorMod(seed, palette.length)];
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int plain = c[0] << 16 | c[1] << 8 | c[2];
        int light = (c[0] + 255) / 2 << 16 | (c[1] + 255) / 2 << 8 | (c[2] + 255) / 2;
        for (int y = 0; y < h; y++) {
            boolean band = y >= h / 3 && y < h * 2 / 3;
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, band ? light : plain);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    private void json(HttpExchange ex, int code, JsonObject body) throws IOException {
        send(ex, code, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                String k = i < 0 ? pair : pair.substring(0, i);
                String v = i < 0 ? "" : pair.substring(i + 1);
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static int number(Map<String, String> q, String key, int fallback) {
        Integer n = parse(q.getOrDefault(key, ""));
        return n == null ? fallback : n;
    }

    private static Integer parse(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String trim(String path) {
        return path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
    }

    private static String slug(String title) {
        // WordPress turns accented letters into plain ones, for example é into e, and gives a
        // repeated post slug a "-2" suffix. Here every character outside a-z and 0-9 becomes a
        // dash, so "Café" becomes "caf". Two posts with the same title and date would get the same
        // URL, and the later one would replace the earlier in pages.
        return title.replaceAll("&[a-z#0-9]+;", "").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }
}

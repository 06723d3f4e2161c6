// IptvServer: a stand-in, for tests and tries on this machine, for the servers the app talks to: the
// Xtream-codes-style IPTV server (player_api.php, xmltv.php, get.php and .m3u playlists, the live,
// movie, series and timeshift stream URLs), the app-update check, the VPN certificate download and
// the speed-test host. It also stands in for the maker's licence / remote-config service, which it
// always refuses (HTTP 403). JDK only; every answer is computed from the data folder and the request.
//
// Start: java stubs/iptv-server/IptvServer.java <port> [dataDir] [--redirect-from <port2>]
//   dataDir defaults to stubs/iptv-server/data; it binds 127.0.0.1:<port> (port 0 picks a free one;
//   the first line printed names it). Base URL: http://127.0.0.1:<port>/ ; one log line per request.
// Data: data/*.txt are '|' tables (first line names the fields, '#' lines are comments), server.txt
//   holds the settings, data/vpn/*.ovpn the VPN profiles; EPG times repeat daily from epg.txt.
//
// Endpoints (u = username, p = password; all times UTC):
//   GET|POST /player_api.php?username&password[&action=...]   (POST takes the same fields as a form)
//       no action: the login answer {user_info, server_info}; status "Expired" once exp_date passed.
//       get_live_categories, get_vod_categories, get_series_categories,
//       get_live_streams, get_vod_streams, get_series [&category_id=], get_vod_info&vod_id=,
//       get_series_info&series_id=, get_short_epg&stream_id=[&limit=] (absent or <= 0: 4),
//       get_simple_data_table&stream_id= (all listings, with now_playing and has_archive).
//       Wrong credentials: HTTP 200 {"user_info":{"auth":0}}, as a real panel answers, on every action.
//       An expired account gets its login answer (auth 1, "Expired") instead of data. Unknown id: {}.
//   GET /xmltv.php?username&password                  XMLTV of the same EPG; 401 wrong, 403 expired.
//   GET /get.php?username&password[&type=m3u|m3u_plus][&output=ts|m3u8]   M3U playlist (live, movies,
//       episodes); also any path ending .m3u, with ?username&password or as /<u>/<p>/<name>.m3u.
//   GET /live/u/p/<id>[.<ext>], /u/p/<id>   live: MPEG-TS packets sent slowly for live_seconds
//       (.m3u8: an HLS playlist naming the .ts URL); /movie/u/p/<id>.<ext>, /series/u/p/<episodeId>.<ext>,
//       /timeshift/u/p/<minutes>/<yyyy-MM-dd:HH-mm>/<id>.<ext> (tv_archive channels, inside the window):
//       a body of 188-byte packets. 401 wrong credentials, 403 expired account, 404 unknown id.
//   GET /app/version.txt                     the latest app version name, plain text.
//   GET /certs/<any>.zip                     a zip of every data/vpn/*.ovpn; /certs/<name>.ovpn one file.
//   GET /speedtest/servers.xml, /speedtest/config.xml   speedtest.net-style host list and client place;
//       /speedtest/latency.txt (ping), /speedtest/random<W>x<H>.jpg (W*H bytes),
//       /speedtest/download?bytes=N (N bytes), POST /speedtest/upload.php (answers size=<body bytes>).
//   GET /images/<name>.png                   a small plain picture (stream icons, covers, backdrops).
//   GET /clients/<key>?key=<mac>             the licence service: always HTTP 403.
//   /old/<path>                              301 to /<path> with the same query, on this server.
//   --redirect-from <port2>                  every request on 127.0.0.1:<port2> gets a 302 to the same
//       path and query on the main port (the app cuts the Location at "/player_api.php").

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

/**
 * Answers HTTP requests from '|' tables and settings read once, in the constructor, so edits to
 * the data folder take effect only after a restart. One handler sends each request by its path to
 * the API, guide, playlist, certificate, speed-test, picture or stream code; a thrown exception
 * becomes a 500 answer if the headers have not yet gone out. Accounts are checked by an exact
 * username and password match, then by comparing exp_date with the clock, and the guide is rebuilt
 * on every request by repeating the daily epg rows over a range of days. The only shared state
 * that changes is the per-user count of open live streams, which the login answer reports as
 * active_cons. JSON is written by its own small writer, which handles maps, collections, numbers,
 * booleans and strings.
 */
public class IptvServer {
    static final DateTimeFormatter EPG_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter XMLTV_TIME = DateTimeFormatter.ofPattern("yyyyMMddHHmmss Z").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter SHIFT_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd:HH-mm");
    static final String JSON = "application/json; charset=utf-8", TEXT = "text/plain; charset=utf-8";

    record Prog(String id, String channel, long start, long stop, String title, String desc, String lang) {}

    final int port;
    final Path dir;
    final Properties conf = new Properties();
    final List<Map<String, String>> users, categories, live, movies, series, episodes, epg, speedHosts;
    final Map<String, AtomicInteger> openStreams = new ConcurrentHashMap<>();

    IptvServer(int port, Path dir) throws IOException {
        this.port = port;
        this.dir = dir;
        try (Reader r = Files.newBufferedReader(dir.resolve("server.txt"))) {
            conf.load(r);
        }
        users = table("users.txt");
        categories = table("categories.txt");
        live = table("live.txt");
        movies = table("movies.txt");
        series = table("series.txt");
        episodes = table("episodes.txt");
        epg = table("epg.txt");
        speedHosts = table("speedtest.txt");
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: java IptvServer.java <port> [dataDir] [--redirect-from <port2>]");
            System.exit(2);
        }
        System.setProperty("java.awt.headless", "true");
        Path dir = Paths.get(args.length > 1 && !args[1].startsWith("--") ? args[1] : "stubs/iptv-server/data");
        HttpServer main = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        IptvServer server = new IptvServer(main.getAddress().getPort(), dir);
        main.createContext("/", server::handle);
        main.setExecutor(Executors.newCachedThreadPool());
        main.start();
        System.out.println("IptvServer listening on http://127.0.0.1:" + server.port + "/ with data " + dir.toAbsolutePath());
        int i = Arrays.asList(args).indexOf("--redirect-from");
        if (i >= 0 && i + 1 < args.length) {
            HttpServer from = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[i + 1])), 0);
            from.createContext("/", ex -> {
                try (ex) {
                    server.redirect(ex, 302, ex.getRequestURI().getRawPath());
                }
            });
            from.setExecutor(Executors.newCachedThreadPool());
            from.start();
            System.out.println("IptvServer redirecting http://127.0.0.1:" + from.getAddress().getPort() + "/ to port " + server.port);
        }
    }

    // ---- data ----

    /** A data file: '|'-separated fields, the first line that is not blank or a '#' comment names them. */
    List<Map<String, String>> table(String name) throws IOException {
        List<Map<String, String>> rows = new ArrayList<>();
        String[] head = null;
        for (String line : Files.readAllLines(dir.resolve(name), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            if (head == null) {
                head = f;
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (int i = 0; i < head.length; i++) row.put(head[i], i < f.length ? f[i].trim() : "");
            rows.add(row);
        }
        return rows;
    }

    static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
        for (Map<String, String> r : rows) if (r.get(key).equals(value)) return r;
        return null;
    }

    static long num(Map<String, String> r, String key) {
        String v = r.get(key);
        return v == null || v.isEmpty() ? 0 : Long.parseLong(v);
    }

    static long now() { return Instant.now().getEpochSecond(); }

    String base() { return "http://127.0.0.1:" + port + "/"; }

    String image(String name) {
        return name == null || name.isEmpty() ? "" : base() + "images/" + name + ".png";
    }

    List<String> images(String names) {
        return Arrays.stream(names.split(",")).map(String::trim).filter(s -> !s.isEmpty()).map(this::image).collect(Collectors.toList());
    }

    Map<String, String> account(String username, String password) {
        Map<String, String> u = find(users, "username", username == null ? "" : username);
        return u != null && u.get("password").equals(password) ? u : null;
    }

    static boolean active(Map<String, String> user) {
        return num(user, "exp_date") > now();
    }

    /** Every programme of a channel from the start of its longest archive window to the end of tomorrow. */
    List<Prog> programmes(String channel) {
        List<Prog> out = new ArrayList<>();
        if (channel == null || channel.isEmpty()) return out;
        long today = LocalDate.now(ZoneOffset.UTC).toEpochDay();
        long back = Math.max(1, live.stream().mapToLong(r -> num(r, "tv_archive_duration")).max().orElse(1));
        for (long day = today - back; day <= today + 1; day++) {
            for (int i = 0; i < epg.size(); i++) {
                Map<String, String> r = epg.get(i);
                if (!r.get("channel_id").equals(channel)) continue;
                long start = day * 86400 + LocalTime.parse(r.get("start")).toSecondOfDay();
                // The programme id is built from the day number and the row's index in epg.txt,
                // for example day 19000 and row 3 give "19000003". The same row therefore gets a
                // new id on each day it repeats.
                out.add(new Prog(String.valueOf(day * 1000 + i), channel, start, start + 60 * num(r, "minutes"),
                        r.get("title"), r.get("description"), r.get("lang")));
            }
        }
        out.sort(Comparator.comparingLong(Prog::start));
        return out;
    }

    static boolean inArchive(Map<String, String> channel, long start, long now) {
        return num(channel, "tv_archive") == 1 && start < now && start >= now - 86400 * num(channel, "tv_archive_duration");
    }

    // ---- HTTP ----

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = form(ex.getRequestURI().getRawQuery(), new LinkedHashMap<>());
            if (path.startsWith("/old/")) redirect(ex, 301, ex.getRequestURI().getRawPath().substring(4));
            else if (path.equals("/player_api.php")) playerApi(ex, q);
            else if (path.equals("/xmltv.php")) xmltv(ex, q);
            else if (path.equals("/get.php") || path.endsWith(".m3u")) playlist(ex, q, path);
            else if (path.startsWith("/clients/"))
                send(ex, 403, JSON, toJson(obj("error", obj("code", 403, "message", "The caller does not have permission", "status", "PERMISSION_DENIED"))));
            else if (path.equals("/app/version.txt")) send(ex, 200, TEXT, conf.getProperty("latest_version", ""));
            else if (path.startsWith("/certs/")) certificates(ex, path.substring(7));
            else if (path.startsWith("/speedtest/")) speedTest(ex, path.substring(11), q);
            else if (path.startsWith("/images/") && path.endsWith(".png")) picture(ex, path.substring(8, path.length() - 4));
            else stream(ex, path);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, TEXT, String.valueOf(e));
            } catch (Exception ignored) { // the answer had already begun
            }
        } finally {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + ex.getResponseCode());
            ex.close();
        }
    }

    void redirect(HttpExchange ex, int code, String rawPath) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        ex.getResponseHeaders().set("Location", "http://127.0.0.1:" + port + rawPath + (query == null ? "" : "?" + query));
        send(ex, code, TEXT, "");
    }

    static Map<String, String> form(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return into;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return into;
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) ex.getResponseBody().write(body);
    }

    // ---- player_api.php ----

    void playerApi(HttpExchange ex, Map<String, String> q) throws IOException {
        if ("POST".equals(ex.getRequestMethod())) form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
        Map<String, String> user = account(q.get("username"), q.get("password"));
        String action = q.get("action");
        if (user == null) {
            send(ex, 200, JSON, toJson(obj("user_info", obj("auth", 0))));
            return;
        }
        if (action == null || action.isEmpty() || !active(user)) {
            send(ex, 200, JSON, toJson(login(user)));
            return;
        }
        String cat = q.get("category_id");
        Object answer = switch (action) {
            case "get_live_categories" -> categories("live");
            case "get_vod_categories" -> categories("movie");
            case "get_series_categories" -> categories("series");
            case "get_live_streams" -> inCategory(live, cat).map(this::liveJson).collect(Collectors.toList());
            case "get_vod_streams" -> inCategory(movies, cat).map(this::movieJson).collect(Collectors.toList());
            case "get_series" -> inCategory(series, cat).map(this::seriesJson).collect(Collectors.toList());
            case "get_vod_info" -> vodInfo(q.get("vod_id"));
            case "get_series_info" -> seriesInfo(q.get("series_id"));
            case "get_short_epg" -> epgListings(q.get("stream_id"), q.get("limit"), false);
            case "get_simple_data_table" -> epgListings(q.get("stream_id"), null, true);
            default -> null;
        };
        if (answer == null) send(ex, 400, JSON, toJson(obj("error", "unknown action " + action)));
        else send(ex, 200, JSON, toJson(answer));
    }

    Map<String, Object> login(Map<String, String> u) {
        long now = now();
        AtomicInteger open = openStreams.get(u.get("username"));
        return obj("user_info", obj("username", u.get("username"), "password", u.get("password"),
                        "message", conf.getProperty("message", ""), "auth", 1, "status", active(u) ? "Active" : "Expired",
                        "exp_date", u.get("exp_date"), "is_trial", u.get("is_trial"),
                        "active_cons", String.valueOf(open == null ? 0 : open.get()), "created_at", u.get("created_at"),
                        "max_connections", u.get("max_connections"), "allowed_output_formats", List.of("m3u8", "ts")),
                "server_info", obj("url", "127.0.0.1", "port", String.valueOf(port), "https_port", "", "server_protocol", "http",
                        "rtmp_port", "", "timezone", "UTC", "timestamp_now", now, "time_now", EPG_TIME.format(Instant.ofEpochSecond(now))));
    }

    List<Object> categories(String type) {
        return categories.stream().filter(r -> r.get("type").equals(type))
                .map(r -> (Object) obj("category_id", r.get("category_id"), "category_name", r.get("category_name"), "parent_id", num(r, "parent_id")))
                .collect(Collectors.toList());
    }

    String categoryName(String type, String id) {
        return categories.stream().filter(r -> r.get("type").equals(type) && r.get("category_id").equals(id))
                .map(r -> r.get("category_name")).findFirst().orElse("");
    }

    static Stream<Map<String, String>> inCategory(List<Map<String, String>> rows, String cat) {
        return rows.stream().filter(r -> cat == null || cat.isEmpty() || r.get("category_id").equals(cat));
    }

    Map<String, Object> liveJson(Map<String, String> r) {
        String epgId = r.get("epg_channel_id");
        return obj("num", num(r, "num"), "name", r.get("name"), "stream_type", "live", "stream_id", num(r, "stream_id"),
                "stream_icon", image(r.get("icon")), "epg_channel_id", epgId.isEmpty() ? null : epgId, "added", r.get("added"),
                "is_adult", "0", "category_id", r.get("category_id"), "custom_sid", "", "tv_archive", num(r, "tv_archive"),
                "direct_source", "", "tv_archive_duration", num(r, "tv_archive_duration"));
    }

    Map<String, Object> movieJson(Map<String, String> r) {
        return obj("num", num(r, "num"), "name", r.get("name"), "stream_type", "movie", "stream_id", num(r, "stream_id"),
                "stream_icon", image("movie" + r.get("stream_id")), "rating", r.get("rating"), "rating_5based", halfRating(r.get("rating")),
                "added", r.get("added"), "is_adult", "0", "category_id", r.get("category_id"),
                "container_extension", r.get("container_extension"), "custom_sid", "", "direct_source", "");
    }

    Map<String, Object> seriesJson(Map<String, String> r) {
        String id = r.get("series_id");
        long lastModified = episodes.stream().filter(e -> e.get("series_id").equals(id)).mapToLong(e -> num(e, "added")).max().orElse(0);
        return obj("num", num(r, "num"), "name", r.get("name"), "series_id", Long.parseLong(id), "cover", image("series" + id),
                "plot", r.get("plot"), "cast", r.get("cast"), "director", r.get("director"), "genre", r.get("genre"),
                "releaseDate", r.get("releaseDate"), "last_modified", String.valueOf(lastModified), "rating", r.get("rating"),
                "rating_5based", halfRating(r.get("rating")), "backdrop_path", images(r.get("backdrops")),
                "youtube_trailer", r.get("youtube_trailer"), "episode_run_time", r.get("episode_run_time"), "category_id", r.get("category_id"));
    }

    static double halfRating(String rating) {
        return rating.isEmpty() ? 0 : Math.round(Double.parseDouble(rating) * 5) / 10.0;
    }

    static String duration(long secs) {
        return String.format("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60);
    }

    Map<String, Object> vodInfo(String id) {
        Map<String, String> m = find(movies, "stream_id", String.valueOf(id));
        if (m == null) return obj();
        long secs = num(m, "duration_secs");
        return obj("info", obj("name", m.get("name"), "movie_image", image("movie" + id), "cover_big", image("movie" + id),
                        "backdrop_path", images(m.get("backdrops")), "youtube_trailer", m.get("youtube_trailer"),
                        "plot", m.get("plot"), "description", m.get("plot"), "cast", m.get("cast"), "actors", m.get("cast"),
                        "director", m.get("director"), "genre", m.get("genre"), "releasedate", m.get("releasedate"),
                        "releaseDate", m.get("releasedate"), "rating", m.get("rating"), "rating_5based", halfRating(m.get("rating")),
                        "duration_secs", secs, "duration", duration(secs)),
                "movie_data", obj("stream_id", num(m, "stream_id"), "name", m.get("name"), "added", m.get("added"),
                        "category_id", m.get("category_id"), "container_extension", m.get("container_extension"),
                        "custom_sid", "", "direct_source", ""));
    }

    Map<String, Object> seriesInfo(String id) {
        Map<String, String> s = find(series, "series_id", String.valueOf(id));
        if (s == null) return obj();
        List<Map<String, String>> eps = episodes.stream().filter(e -> e.get("series_id").equals(id))
                .sorted(Comparator.<Map<String, String>>comparingLong(e -> num(e, "season")).thenComparingLong(e -> num(e, "episode_num")))
                .collect(Collectors.toList());
        Map<String, Object> bySeason = new LinkedHashMap<>();
        List<Object> seasons = new ArrayList<>();
        for (Map<String, String> e : eps) {
            long season = num(e, "season");
            @SuppressWarnings("unchecked")
            List<Object> list = (List<Object>) bySeason.computeIfAbsent(String.valueOf(season), k -> new ArrayList<>());
            if (list.isEmpty()) seasons.add(obj("air_date", e.get("releasedate"), "id", season, "name", "Season " + season,
                    "overview", "", "season_number", season, "cover", image("series" + id), "cover_big", image("series" + id)));
            long secs = num(e, "duration_secs");
            list.add(obj("id", e.get("id"), "episode_num", num(e, "episode_num"),
                    "title", String.format("%s - S%02dE%02d - %s", s.get("name"), season, num(e, "episode_num"), e.get("title")),
                    "container_extension", e.get("container_extension"),
                    "info", obj("movie_image", image("episode" + e.get("id")), "plot", e.get("plot"), "releasedate", e.get("releasedate"),
                            "rating", e.get("rating"), "name", e.get("title"), "duration_secs", secs, "duration", duration(secs)),
                    "custom_sid", "", "added", e.get("added"), "season", season, "direct_source", ""));
        }
        for (Object season : seasons) {
            @SuppressWarnings("unchecked")
            Map<String, Object> m = (Map<String, Object>) season;
            m.put("episode_count", ((List<?>) bySeason.get(String.valueOf(m.get("season_number")))).size());
        }
        return obj("seasons", seasons, "info", seriesJson(s), "episodes", bySeason);
    }

    /** get_short_epg: the programme airing now and the next ones (limit, default 4); the data table: all, with flags. */
    Map<String, Object> epgListings(String streamId, String limit, boolean table) {
        Map<String, String> channel = find(live, "stream_id", String.valueOf(streamId));
        List<Object> out = new ArrayList<>();
        long now = now();
        int max = 4;
        try {
            if (limit != null && Integer.parseInt(limit) > 0) max = Integer.parseInt(limit);
        } catch (NumberFormatException ignored) { // a panel takes a bad limit as none
        }
        for (Prog p : programmes(channel == null ? null : channel.get("epg_channel_id"))) {
            if (!table && (p.stop() <= now || out.size() >= max)) continue;
            Map<String, Object> m = obj("id", p.id(), "epg_id", "1", "title", b64(p.title()), "lang", p.lang(),
                    "start", EPG_TIME.format(Instant.ofEpochSecond(p.start())), "end", EPG_TIME.format(Instant.ofEpochSecond(p.stop())),
                    "description", b64(p.desc()), "channel_id", p.channel(),
                    "start_timestamp", String.valueOf(p.start()), "stop_timestamp", String.valueOf(p.stop()));
            if (table) {
                m.put("now_playing", p.start() <= now && now < p.stop() ? 1 : 0);
                m.put("has_archive", inArchive(channel, p.start(), now) ? 1 : 0);
            }
            out.add(m);
        }
        return obj("epg_listings", out);
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    // ---- xmltv.php and playlists ----

    void xmltv(HttpExchange ex, Map<String, String> q) throws IOException {
        if (!allowed(ex, account(q.get("username"), q.get("password")))) return;
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv generator-info-name=\"IptvServer\">\n");
        Set<String> ids = new LinkedHashSet<>();
        for (Map<String, String> r : live) {
            if (r.get("epg_channel_id").isEmpty() || !ids.add(r.get("epg_channel_id"))) continue;
            x.append("  <channel id=\"").append(xml(r.get("epg_channel_id"))).append("\"><display-name>").append(xml(r.get("name")))
                    .append("</display-name><icon src=\"").append(xml(image(r.get("icon")))).append("\"/></channel>\n");
        }
        for (String id : ids) {
            for (Prog p : programmes(id)) {
                x.append("  <programme start=\"").append(XMLTV_TIME.format(Instant.ofEpochSecond(p.start())))
                        .append("\" stop=\"").append(XMLTV_TIME.format(Instant.ofEpochSecond(p.stop())))
                        .append("\" channel=\"").append(xml(id)).append("\"><title lang=\"").append(xml(p.lang())).append("\">")
                        .append(xml(p.title())).append("</title><desc lang=\"").append(xml(p.lang())).append("\">")
                        .append(xml(p.desc())).append("</desc></programme>\n");
            }
        }
        send(ex, 200, "application/xml; charset=utf-8", x.append("</tv>\n").toString());
    }

    static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }

    /** 401 for wrong credentials, 403 for an expired account; true when the request may go on. */
    static boolean allowed(HttpExchange ex, Map<String, String> user) throws IOException {
        if (user == null) send(ex, 401, TEXT, "Unauthorized");
        else if (!active(user)) send(ex, 403, TEXT, "Account expired");
        return user != null && active(user);
    }

    void playlist(HttpExchange ex, Map<String, String> q, String path) throws IOException {
        String u = q.get("username"), p = q.get("password");
        String[] seg = path.split("/");
        if (u == null && path.endsWith(".m3u") && seg.length >= 4) {
            u = seg[seg.length - 3];
            p = seg[seg.length - 2];
        }
        if (!allowed(ex, account(u, p))) return;
        boolean plus = !"m3u".equals(q.get("type"));
        String liveExt = "m3u8".equals(q.get("output")) || "hls".equals(q.get("output")) ? "m3u8" : "ts";
        String creds = u + "/" + p + "/";
        StringBuilder m = new StringBuilder("#EXTM3U\n");
        for (Map<String, String> r : live)
            entry(m, plus, r.get("epg_channel_id"), r.get("name"), image(r.get("icon")), categoryName("live", r.get("category_id")),
                    base() + "live/" + creds + r.get("stream_id") + "." + liveExt);
        for (Map<String, String> r : movies)
            entry(m, plus, "", r.get("name"), image("movie" + r.get("stream_id")), categoryName("movie", r.get("category_id")),
                    base() + "movie/" + creds + r.get("stream_id") + "." + r.get("container_extension"));
        for (Map<String, String> e : episodes) {
            Map<String, String> s = find(series, "series_id", e.get("series_id"));
            if (s == null) continue;
            entry(m, plus, "", String.format("%s S%02d E%02d", s.get("name"), num(e, "season"), num(e, "episode_num")),
                    image("series" + s.get("series_id")), categoryName("series", s.get("category_id")),
                    base() + "series/" + creds + e.get("id") + "." + e.get("container_extension"));
        }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"tv_channels_" + u + ".m3u\"");
        send(ex, 200, "audio/x-mpegurl; charset=utf-8", m.toString());
    }

    static void entry(StringBuilder m, boolean plus, String tvgId, String name, String logo, String group, String url) {
        m.append("#EXTINF:-1");
        if (plus) m.append(String.format(" tvg-id=\"%s\" tvg-name=\"%s\" tvg-logo=\"%s\" group-title=\"%s\"", tvgId, name, logo, group));
        m.append(',').append(name).append('\n').append(url).append('\n');
    }

    // ---- stream URLs ----

    void stream(HttpExchange ex, String path) throws IOException, InterruptedException {
        String[] s = path.substring(1).split("/");
        boolean typed = s.length >= 4 && List.of("live", "movie", "series", "timeshift").contains(s[0]);
        if (!typed && s.length != 3) {
            send(ex, 404, TEXT, "Not found");
            return;
        }
        String kind = typed ? s[0] : "live";
        int off = typed ? 1 : 0;
        Map<String, String> user = account(s[off], s[off + 1]);
        if (!allowed(ex, user)) return;
        String file = s[s.length - 1];
        int dot = file.lastIndexOf('.');
        String id = dot < 0 ? file : file.substring(0, dot), ext = dot < 0 ? "ts" : file.substring(dot + 1);
        Map<String, String> row = switch (kind) {
            case "movie" -> find(movies, "stream_id", id);
            case "series" -> find(episodes, "id", id);
            default -> find(live, "stream_id", id);
        };
        long packets = 0;
        if (row != null && kind.equals("timeshift") && s.length == 6) {
            try {
                long start = LocalDateTime.parse(s[4], SHIFT_TIME).toEpochSecond(ZoneOffset.UTC);
                // A catch-up body has no fixed length of its own: it is 20 packets per requested
                // minute, so a 90-minute request gets 1800 packets of 188 bytes. Unlike a
                // recording, the body does not depend on what aired at that time.
                if (inArchive(row, start, now())) packets = 20 * Math.max(1, Long.parseLong(s[3]));
            } catch (RuntimeException badTimeOrLength) { // not a catch-up address: 404 below
            }
        } else if (row != null && !kind.equals("live") && !kind.equals("timeshift")) {
            // A movie or episode body is not media of its stated length: its packet count is
            // duration_secs / 30, with at least 16. For example, 7200 seconds gives 240 packets,
            // about 45 kB, and a 5-minute episode still gets 16 packets.
            packets = Math.max(16, num(row, "duration_secs") / 30);
        }
        if (row == null || (!kind.equals("live") && packets == 0)) {
            send(ex, 404, TEXT, "Not found");
        } else if (kind.equals("live") && ext.equals("m3u8")) {
            // The playlist names a single segment, the live .ts URL itself, which lasts
            // live_seconds. The media sequence steps once per live_seconds window: with secs 60 at
            // epoch second 6000 it is 100. The list never ends and the segment is never split.
            long secs = Long.parseLong(conf.getProperty("live_seconds", "60"));
            send(ex, 200, "application/vnd.apple.mpegurl", "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + secs
                    + "\n#EXT-X-MEDIA-SEQUENCE:" + now() / secs + "\n#EXTINF:" + secs + ".0,\n"
                    + base() + "live/" + s[off] + "/" + s[off + 1] + "/" + id + ".ts\n");
        } else if (kind.equals("live")) {
            liveStream(ex, user.get("username"), id);
        } else {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int i = 0; i < packets; i++) body.write(packet(kind + " " + id, i));
            send(ex, 200, "video/mp2t", body.toByteArray());
        }
    }

    /** Sends packets at live_packets_per_second for live_seconds, or until the client goes away. */
    void liveStream(HttpExchange ex, String user, String id) throws IOException, InterruptedException {
        ex.getResponseHeaders().set("Content-Type", "video/mp2t");
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(200, -1);
            return;
        }
        ex.sendResponseHeaders(200, 0);
        AtomicInteger open = openStreams.computeIfAbsent(user, k -> new AtomicInteger());
        open.incrementAndGet();
        // The pace comes from the settings and not from any media clock. The per-second rate is
        // spread over 100 ms ticks, so the default 100 gives 10 packets per tick, and any rate
        // under 10 still sends 1 per tick.
        int perTick = Math.max(1, Integer.parseInt(conf.getProperty("live_packets_per_second", "100")) / 10);
        long end = System.currentTimeMillis() + 1000 * Long.parseLong(conf.getProperty("live_seconds", "60"));
        try {
            OutputStream out = ex.getResponseBody();
            for (int n = 0; System.currentTimeMillis() < end; Thread.sleep(100)) {
                for (int i = 0; i < perTick; i++) out.write(packet("live " + id, n++));
                out.flush();
            }
        } catch (IOException clientGone) { // the reader closed the connection
        } finally {
            open.decrementAndGet();
        }
    }

    /** One 188-byte MPEG-TS packet: sync byte 0x47, a PID made from the label, the counter, then the label as payload. */
    static byte[] packet(String label, int counter) {
        // Unlike a real transport stream, the packets carry no program tables and no audio or
        // video. Their payload is ASCII text padded with 0xff, so a client can read and count the
        // bytes but has nothing to decode. The payload-start flag is set only on counter 0, and
        // the 4-bit continuity counter wraps every 16 packets.
        byte[] b = new byte[188];
        int pid = 0x100 + Math.floorMod(label.hashCode(), 0x1000);
        b[0] = 0x47;
        b[1] = (byte) ((counter == 0 ? 0x40 : 0) | (pid >> 8 & 0x1f));
        b[2] = (byte) pid;
        b[3] = (byte) (0x10 | (counter & 0x0f));
        Arrays.fill(b, 4, 188, (byte) 0xff);
        byte[] text = ("IptvServer " + label + " packet " + counter).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(text, 0, b, 4, Math.min(text.length, 184));
        return b;
    }

    // ---- certificates, speed test, pictures ----

    void certificates(HttpExchange ex, String name) throws IOException {
        List<Path> files;
        try (Stream<Path> list = Files.list(dir.resolve("vpn"))) {
            files = list.filter(f -> f.getFileName().toString().endsWith(".ovpn")).sorted().collect(Collectors.toList());
        }
        if (name.endsWith(".zip")) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                for (Path f : files) {
                    zip.putNextEntry(new ZipEntry(f.getFileName().toString()));
                    zip.write(Files.readAllBytes(f));
                    zip.closeEntry();
                }
            }
            send(ex, 200, "application/zip", bytes.toByteArray());
            return;
        }
        for (Path f : files) {
            if (f.getFileName().toString().equals(name)) {
                send(ex, 200, "application/x-openvpn-profile", Files.readAllBytes(f));
                return;
            }
        }
        send(ex, 404, TEXT, "Not found");
    }

    void speedTest(HttpExchange ex, String name, Map<String, String> q) throws IOException {
        if (name.equals("servers.xml")) {
            StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings>\n<servers>\n");
            for (Map<String, String> h : speedHosts)
                x.append(String.format("<server url=\"%sspeedtest/upload.php\" lat=\"%s\" lon=\"%s\" name=\"%s\" country=\"%s\" sponsor=\"%s\" id=\"%s\" host=\"127.0.0.1:%d\"/>\n",
                        base(), h.get("lat"), h.get("lon"), xml(h.get("name")), xml(h.get("country")), xml(h.get("sponsor")), h.get("id"), port));
            send(ex, 200, "application/xml; charset=utf-8", x.append("</servers>\n</settings>\n").toString());
        } else if (name.equals("config.xml")) {
            send(ex, 200, "application/xml; charset=utf-8", String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings>\n"
                            + "<client ip=\"%s\" lat=\"%s\" lon=\"%s\" isp=\"%s\"/>\n</settings>\n", ex.getRemoteAddress().getAddress().getHostAddress(),
                    conf.getProperty("client_lat", "0"), conf.getProperty("client_lon", "0"), xml(conf.getProperty("client_isp", ""))));
        } else if (name.equals("latency.txt")) {
            send(ex, 200, TEXT, "test=test\n");
        } else if (name.equals("upload.php")) {
            long size = 0;
            try (InputStream in = ex.getRequestBody()) {
                for (byte[] buf = new byte[65536]; ; ) {
                    int n = in.read(buf);
                    if (n < 0) break;
                    size += n;
                }
            }
            send(ex, 200, TEXT, "size=" + size);
        } else if (name.matches("random\\d+x\\d+\\.jpg") || name.equals("download")) {
            String[] wh = name.replaceAll("[^0-9x]", "").split("x");
            // These bodies stand in for test files and carry only the byte 0x5a repeated. A
            // "random" picture is W*H bytes, not a JPEG: random350x350.jpg gives 122500 bytes. A
            // download with no bytes parameter gives 1000000 bytes.
            long size = name.equals("download") ? Long.parseLong(q.getOrDefault("bytes", "1000000"))
                    : Long.parseLong(wh[0]) * Long.parseLong(wh[1]);
            ex.getResponseHeaders().set("Content-Type", name.equals("download") ? "application/octet-stream" : "image/jpeg");
            if ("HEAD".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(200, -1);
                return;
            }
            ex.sendResponseHeaders(200, size == 0 ? -1 : size);
            byte[] chunk = new byte[65536];
            Arrays.fill(chunk, (byte) 0x5a);
            OutputStream out = ex.getResponseBody();
            for (long left = size; left > 0; left -= chunk.length) out.write(chunk, 0, (int) Math.min(chunk.length, left));
        } else {
            send(ex, 404, TEXT, "Not found");
        }
    }

    /** A 120x180 picture in one colour made from the name, so each name gets its own. */
    static void picture(HttpExchange ex, String name) throws IOException {
        BufferedImage img = new BufferedImage(120, 180, BufferedImage.TYPE_INT_RGB);
        // The picture is one flat colour with no artwork. The hue is the name's hash taken modulo
        // 360, so the same name always gets the same colour, though two names can share one.
        int rgb = Color.HSBtoRGB(Math.floorMod(name.hashCode(), 360) / 360f, 0.5f, 0.8f);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    // ---- JSON ----

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    static String toJson(Object v) {
        StringBuilder b = new StringBuilder();
        write(b, v);
        return b.toString();
    }

    static void write(StringBuilder b, Object v) {
        if (v == null) {
            b.append("null");
        } else if (v instanceof Map<?, ?> m) {
            b.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : m.entrySet()) {
                b.append(sep);
                write(b, String.valueOf(e.getKey()));
                b.append(':');
                write(b, e.getValue());
                sep = ",";
            }
            b.append('}');
        } else if (v instanceof Collection<?> c) {
            b.append('[');
            String sep = "";
            for (Object o : c) {
                b.append(sep);
                write(b, o);
                sep = ",";
            }
            b.append(']');
        } else if (v instanceof Number || v instanceof Boolean) {
            b.append(v);
        } else {
            b.append('"');
            for (char c : v.toString().toCharArray()) {
                if (c == '"' || c == '\\') b.append('\\').append(c);
                else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
                else b.append(c);
            }
            b.append('"');
        }
    }
}

/*
 * Loads speed-test hosts on a background thread. fetch reads a whole response as text, and
 * attributes splits a tag's name="value" pairs with a regex. run reads the client's lat and lon
 * from config.xml, then numbers each server tag in servers.xml from 0 and fills both maps under
 * that index. Any exception, including a missing lat or lon, ends run with isLoaded still false,
 * and the maps may be partly filled.
 */
package app.speedtest;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.super4k.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the speed-test host list in the background: the client's place from config.xml and the
 * hosts from servers.xml under the speed_test_url setting. serverUrls maps an index to a host's
 * upload URL; serverDetails to [lat, lon, name, country, id, sponsor, host]. isLoaded is set once
 * both are read.
 */
public class SpeedTestTaskModel extends Thread {
    /**
     * Set only after every server has been stored.
     */
    public volatile boolean isLoaded = false;
    public final HashMap<Integer, String> serverUrls = new HashMap<>();
    public final HashMap<Integer, List<String>> serverDetails = new HashMap<>();
    /**
     * latitude and longitude stay 0.0 when config.xml has no client tag.
     */
    public double latitude = 0.0;
    public double longitude = 0.0;

    /**
     * Captures a word-character name and a double-quoted value with no quote inside. For example,
     * lat="12.5" gives lat mapped to 12.5.
     */
    private static final Pattern ATTR = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    /**
     * Allows 5 s to connect and 10 s between reads, and decodes the body as UTF-8.
     */
    static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * A repeated name keeps its last value. An absent name later gives null from get.
     */
    static Map<String, String> attributes(String tag) {
        Map<String, String> map = new HashMap<>();
        Matcher m = ATTR.matcher(tag);
        while (m.find()) map.put(m.group(1), m.group(2));
        return map;
    }

    @Override
    public void run() {
        try {
            String base = AppActivity.getAppContext().getString(R.string.speed_test_url);
            Matcher client = Pattern.compile("<client [^>]*>").matcher(fetch(base + "config.xml"));
            if (client.find()) {
                Map<String, String> c = attributes(client.group());
                // A missing lat passes null to Double.parseDouble, which throws
                // NullPointerException. The catch then skips servers.xml entirely.
                latitude = Double.parseDouble(c.get("lat"));
                longitude = Double.parseDouble(c.get("lon"));
            }
            Matcher server = Pattern.compile("<server [^>]*>").matcher(fetch(base + "servers.xml"));
            // The index is counted only for matched tags, so the keys run 0, 1, 2 and so on
            // without gaps.
            for (int index = 0; server.find(); index++) {
                Map<String, String> s = attributes(server.group());
                serverUrls.put(index, s.get("url"));
                // The order is fixed as lat, lon, name, country, id, sponsor, host. A missing
                // attribute leaves a null in its place.
                serverDetails.put(index, Arrays.asList(s.get("lat"), s.get("lon"), s.get("name"), s.get("country"),
                        s.get("id"), s.get("sponsor"), s.get("host")));
            }
            isLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

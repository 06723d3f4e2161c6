package app.speedtest;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Times count requests for the host's latency.txt (host is "address:port"). currentPing and
 * instantPing hold the last time in ms, averagePing the mean so far; finalPing is the mean once
 * isFinished.
 */
public class PingTest extends Thread {
    private final String host;
    private final int count;
    public volatile double currentPing = 0.0;
    public volatile double instantPing = 0.0;
    public volatile double averagePing = 0.0;
    public volatile double finalPing = 0.0;
    public volatile boolean isFinished = false;

    public PingTest(String host, int count) {
        this.host = host;
        this.count = count;
    }

    @Override
    public void run() {
        double total = 0;
        int done = 0;
        try {
            for (int i = 0; i < count; i++) {
                long start = System.nanoTime();
                HttpURLConnection connection = (HttpURLConnection) new URL("http://" + host + "/speedtest/latency.txt").openConnection();
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.getInputStream().close();
                connection.disconnect();
                double ms = (System.nanoTime() - start) / 1e6;
                total += ms;
                done++;
                currentPing = ms;
                instantPing = ms;
                averagePing = total / done;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finalPing = averagePing;
        isFinished = true;
    }
}

/*
 * Measures upload speed on its own thread. It sends BLOCKS POST requests, each carrying the same
 * random block of BLOCK bytes. After each server response it adds the block to uploaded and
 * refreshes instantRate through DownloadTest.mbps. finalRate is written before isFinished. An
 * exception stops the remaining posts, and the rate is still taken from what was counted.
 */
package app.speedtest;

import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;

/**
 * Posts blocks of random bytes to the host's upload URL and measures the rate in Mbps:
 * calculateInstantRate() while running, getFinalRate() once isFinished.
 */
public class UploadTest extends Thread {
    /**
     * 262,144 bytes. All eight blocks add up to 2,097,152 bytes, or 16,777,216 bits. Over 4 s that
     * gives about 4.19 Mbps.
     */
    private static final int BLOCK = 256 * 1024;
    private static final int BLOCKS = 8;
    private final String url;
    private volatile long uploaded = 0;
    /**
     * Stays 0 until run starts, so calculateInstantRate returns the stored 0.0 before then.
     */
    private volatile long start = 0;
    public volatile double instantRate = 0.0;
    private volatile double finalRate = 0.0;
    public volatile boolean isFinished = false;

    public UploadTest(String url) {
        this.url = url;
    }

    /**
     * Rounds half up on the double's exact binary value. For example, round(7.25, 1) gives 7.3.
     */
    public double round(double value, int places) {
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public double calculateInstantRate() {
        if (start != 0) instantRate = DownloadTest.mbps(uploaded, start);
        return instantRate;
    }

    public double getFinalRate() {
        return finalRate;
    }

    @Override
    public void run() {
        // The start time is set before the null check, so a null url still ends with finalRate 0.
        start = System.nanoTime();
        if (url != null) {
            byte[] block = new byte[BLOCK];
            new Random().nextBytes(block);
            try {
                for (int i = 0; i < BLOCKS; i++) {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    // Declares the exact body length, so the body is streamed instead of buffered.
                    connection.setFixedLengthStreamingMode(BLOCK);
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(block);
                    }
                    // Reading the response completes the request. A block is counted only after
                    // this call returns, so a post that fails here is not counted.
                    connection.getInputStream().close();
                    connection.disconnect();
                    uploaded += BLOCK;
                    calculateInstantRate();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        finalRate = DownloadTest.mbps(uploaded, start);
        isFinished = true;
    }
}

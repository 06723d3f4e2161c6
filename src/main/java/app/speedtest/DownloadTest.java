/*
 * Measures download speed on its own thread. It fetches five pictures from smallest to largest and
 * keeps one byte count and one start time across all of them. Each read updates instantRate for
 * pollers. finalRate is written before isFinished, so a reader that sees isFinished true also sees
 * the final rate. An exception stops the remaining downloads, but the rate is still taken from the
 * bytes read so far.
 */
package app.speedtest;

import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the host's random<W>x<W>.jpg pictures from base (the folder of the host's URL) and
 * measures the rate in Mbps: instantRate while running, finalRate once isFinished.
 */
public class DownloadTest extends Thread {
    private static final int[] SIZES = {350, 500, 750, 1000, 1500};
    private final String base;
    public volatile double instantRate = 0.0;
    public volatile double finalRate = 0.0;
    public volatile boolean isFinished = false;

    public DownloadTest(String base) {
        this.base = base;
    }

    /**
     * BigDecimal holds the double's exact binary value and rounds it half up. For example,
     * round(7.25, 1) gives 7.3.
     */
    public double round(double value, int places) {
        return new BigDecimal(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    /**
     * Bits divided by a million and by the elapsed seconds. For example, 5,000,000 bytes in 4 s is
     * 40,000,000 bits, which gives 40 / 4 = 10 Mbps. A zero or negative elapsed time gives 0
     * instead of dividing by zero.
     */
    static double mbps(long bytes, long startNanos) {
        double seconds = (System.nanoTime() - startNanos) / 1e9;
        return seconds <= 0 ? 0.0 : bytes * 8 / 1e6 / seconds;
    }

    @Override
    public void run() {
        long bytes = 0;
        long start = System.nanoTime();
        // With a null base nothing is fetched, so finalRate is 0.
        if (base != null) {
            try {
                byte[] buf = new byte[65536];
                for (int size : SIZES) {
                    HttpURLConnection connection = (HttpURLConnection) new URL(base + "random" + size + "x" + size + ".jpg").openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(10000);
                    try (InputStream in = connection.getInputStream()) {
                        // read returns -1 at the end of the stream, which ends the loop.
                        for (int n; (n = in.read(buf)) > 0; ) {
                            bytes += n;
                            instantRate = mbps(bytes, start);
                        }
                    } finally {
                        connection.disconnect();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Written before isFinished so that both volatile values are seen in this order.
        finalRate = mbps(bytes, start);
        isFinished = true;
    }
}

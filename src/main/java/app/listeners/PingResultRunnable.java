package app.listeners;

import android.widget.TextView;

import com.velbevel.devplayer.activities.SpeedTestActivity;
import com.velbevel.super4k.R;

import java.text.DecimalFormat;

import app.speedtest.PingTest;

/**
 * Writes the ping to ping_text and must run on the UI thread. Action 1 (a test running) writes the
 * instant value and any other value the final one. Neither is rounded first, so with "#.##", 23.456 shows as
 * "23.46 ms".
 */
public final class PingResultRunnable implements Runnable {
    public final int action;
    public final SpeedTestActivity activity;
    public final DecimalFormat format;
    public final PingTest pingTest;

    public PingResultRunnable(SpeedTestActivity speedTestActivity,
            DecimalFormat decimalFormat, PingTest pingTest,
            int action) {
        this.action = action;
        this.activity = speedTestActivity;
        this.format = decimalFormat;
        this.pingTest = pingTest;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 1:
                ((TextView) this.activity.findViewCached(R.id.ping_text)).setText(
                        this.format.format(this.pingTest.instantPing) + " ms");
                break;
            default:
                ((TextView) this.activity.findViewCached(R.id.ping_text)).setText(
                        this.format.format(this.pingTest.finalPing) + " ms");
                break;
        }
    }
}

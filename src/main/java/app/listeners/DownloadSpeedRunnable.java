/*
 * Updates the download part of the speed test screen from a DownloadTest, either for a progress
 * tick or at the end of the phase. The end case stores a new RotateAnimation in the activity's
 * needleAnimation, so it shares that field with UploadSpeedRunnable. The animation runs from
 * targetAngle to currentAngle, which are read here and set elsewhere.
 */
package app.listeners;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.velbevel.devplayer.activities.SpeedTestActivity;
import com.velbevel.super4k.R;

import java.text.DecimalFormat;

import app.speedtest.DownloadTest;

/**
 * Shows download progress on the speed test screen and must run on the UI thread. Action 1 (running) shows
 * the instant rate; any other value moves the needle and shows the final rate.
 */
public final class DownloadSpeedRunnable implements Runnable {
    public final int action;
    public final SpeedTestActivity activity;
    public final DecimalFormat format;
    public final DownloadTest downloadTest;

    public DownloadSpeedRunnable(SpeedTestActivity speedTestActivity,
            DecimalFormat decimalFormat, DownloadTest downloadTest,
            int action) {
        this.action = action;
        this.activity = speedTestActivity;
        this.format = decimalFormat;
        this.downloadTest = downloadTest;
    }

    @Override
    public final void run() {
        SpeedTestActivity speedTestActivity = this.activity;
        switch (this.action) {
            case 1:
                ((TextView) speedTestActivity.findViewCached(R.id.down_text)).setText(
                        this.format.format(this.downloadTest.round(this.downloadTest.instantRate, 2)) + " Mbps");
                break;
            default: {
                // Move the speed needle from the last position to the current one.
                (speedTestActivity.needleAnimation = new RotateAnimation(speedTestActivity.targetAngle,
                        speedTestActivity.currentAngle, Animation.RELATIVE_TO_SELF, 0.5F,
                        Animation.RELATIVE_TO_SELF, 0.5F)).setInterpolator(new LinearInterpolator());
                RotateAnimation rotateAnimation = speedTestActivity.needleAnimation;
                if (rotateAnimation != null) {
                    rotateAnimation.setDuration(100L);
                }
                ((ImageView) speedTestActivity.findViewCached(R.id.bar_speed))
                        .startAnimation(speedTestActivity.needleAnimation);
                ((TextView) speedTestActivity.findViewCached(R.id.down_text)).setText(
                        this.format.format(this.downloadTest.finalRate) + " Mbps");
                break;
            }
        }
    }
}

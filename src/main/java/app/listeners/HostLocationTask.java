/*
 * Runnable that writes the speed test host's location and its distance into the test button's
 * label. Each run reads the three fields fixed at construction, formats them and calls setText, so
 * it must run where touching the activity's views is allowed.
 */
package app.listeners;

import android.widget.Button;

import com.velbevel.devplayer.activities.SpeedTestActivity;
import com.velbevel.super4k.R;

import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class HostLocationTask implements  Runnable {
    public final SpeedTestActivity activity;
    public final List hostList;
    public final double distance;

    public HostLocationTask(SpeedTestActivity activity, List hostList, double distance) {
        this.activity = activity;
        this.hostList = hostList;
        this.distance = distance;
    }

    @Override
    public final void run() {
        SpeedTestActivity activity = this.activity;
        List hostList = this.hostList;
        double distance = this.distance;

        Intrinsics.checkNotNullParameter(activity, "this$0");
        Button button = (Button) activity.findViewCached(R.id.test_button);
        Object[] formatArgs = new Object[2];
        Intrinsics.checkNotNull(hostList);
        // The third element of hostList is the location shown; a list with fewer than three
        // elements throws IndexOutOfBoundsException here.
        formatArgs[0] = hostList.get(2);
        // The #.## pattern keeps at most two decimals, so 12345.6 m becomes 12.35 km and 3000 m
        // becomes 3 km.
        DecimalFormat df = new DecimalFormat("#.##");
        // distance is given in metres, shown in km
        formatArgs[1] = df.format(distance / 1000);
        String res = String.format("Host Location: %s [Distance: %s km]", Arrays.copyOf(formatArgs, 2));
        Intrinsics.checkNotNullExpressionValue(res, "format(format, *args)");
        button.setText(res);
    }
}

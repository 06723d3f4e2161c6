/*
 * Runs one of two UI jobs chosen by the constructor: action 0 resets the speed test screen, and
 * action 1 switches the live player to a given stream. The four Object fields mean different
 * things per action; for example, view is the ping chart for action 0 but the StreamDataModel for
 * action 1. The casts in run hold only because each constructor fixes action together with the
 * field types.
 */
package app.listeners;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.velbevel.devplayer.activities.SpeedTestActivity;
import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.devplayer.player.StreamLivePlayerActivity;
import com.velbevel.super4k.R;

import java.util.ArrayList;

/**
 * One runnable for two separate jobs. The constructor used fixes action, and run casts the four
 * Object fields back to that constructor's parameter types.
 */
public final class MultiActionRunnable implements Runnable {
    public final int action;
    public final Object target;
    public final Object view;
    public final Object model;
    public final Object items;

    public MultiActionRunnable(SpeedTestActivity target, LinearLayout view,
            LinearLayout model, LinearLayout items) {
        // Action 0 takes the speed test activity plus its ping, download and upload chart layouts,
        // in that order.
        action = 0;
        this.target = target;
        this.view = view;
        this.model = model;
        this.items = items;
    }

    public MultiActionRunnable(StreamLivePlayerActivity target, StreamDataModel view,
            CategoryModel model, ArrayList items) {
        // Action 1 takes the player, the stream to select, that stream's category and the list of
        // streams.
        action = 1;
        this.target = target;
        this.view = view;
        this.model = model;
        this.items = items;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0: {
                // Reset the speed test results and clear the charts.
                SpeedTestActivity speedTestActivity = (SpeedTestActivity) target;
                LinearLayout chartPing = (LinearLayout) view;
                LinearLayout chartDownload = (LinearLayout) model;
                LinearLayout chartUpload = (LinearLayout) items;
                ((TextView) speedTestActivity.findViewCached(R.id.ping_text)).setText("0 ms");
                chartPing.removeAllViews();
                ((TextView) speedTestActivity.findViewCached(R.id.down_text)).setText("0 Mbps");
                chartDownload.removeAllViews();
                ((TextView) speedTestActivity.findViewCached(R.id.upl_text)).setText("0 Mbps");
                chartUpload.removeAllViews();
                break;
            }
            case 1: {
                StreamLivePlayerActivity playerActivity = (StreamLivePlayerActivity) target;
                StreamDataModel stream = (StreamDataModel) view;
                CategoryModel category = (CategoryModel) model;
                ArrayList streams = (ArrayList) items;
                // Stream, category and list are stored on the activity before selectChannelByUrl is
                // called.
                playerActivity.currentStream = stream;
                playerActivity.category = category;
                playerActivity.streams = streams;
                // stream must be non-null because its streamId is read here; a null streamId is
                // passed as "0", so selectChannelByUrl always gets a string.
                String streamId = stream.streamId;
                playerActivity.selectChannelByUrl(streamId == null ? "0" : streamId);
                break;
            }
        }
    }
}

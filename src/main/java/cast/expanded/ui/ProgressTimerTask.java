/*
 * One TimerTask class serves two callers, chosen by which constructor ran. Built from the expanded
 * controller activity, it hops from the timer thread to the main looper. Built from an h_2
 * updater, it repeats itself through that updater's own delayed posting. The client is stored in
 * both cases, but run() never reads it.
 */
package cast.expanded.ui;

import android.os.Looper;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.h_2;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.google.android.gms.internal.cast.zzco;

import j5.ProgressTaskRunnable;

import java.util.TimerTask;

public final class ProgressTimerTask extends TimerTask {
    // 0: posts an update to the main thread; 1: reports progress and reschedules itself
    public final int mode;
    /**
     * Typed as Object because it holds either the activity or the h_2; run() casts by mode, so
     * mode and target must match.
     */
    public final Object target;
    public final RemoteMediaClient client;

    public ProgressTimerTask(ExpandedControllerActivity activity, RemoteMediaClient remoteMediaClient) {
        this.mode = 0;
        this.target = activity;
        this.client = remoteMediaClient;
    }

    public ProgressTimerTask(h_2 progressUpdater, RemoteMediaClient remoteMediaClient) {
        this.mode = 1;
        this.target = progressUpdater;
        this.client = remoteMediaClient;
    }

    @Override
    public final void run() {
        int i = this.mode;
        switch (i) {
            case 0:
                // Each tick creates a new zzco on the main looper and posts a ProgressTaskRunnable
                // wrapping this task, so that work leaves the timer thread.
                new zzco(Looper.getMainLooper()).post(new ProgressTaskRunnable(this));
                return;
            // Calls E on the updater's e with its a, then reposts this same task through
            // e.b.postDelayed with delay b, so each run schedules the next.
            default:
                ((h_2) this.target).e.E(((h_2) this.target).a);
                ((h_2) this.target).e.b.postDelayed(this, ((h_2) this.target).b);
                return;
        }
    }
}

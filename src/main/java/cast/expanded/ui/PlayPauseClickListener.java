/*
 * Click handler that forwards a tap to the activity's remote media client. It does nothing while
 * the activity's view Z is not clickable, or when P() returns no client.
 */
package cast.expanded.ui;

import android.view.View;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.google.android.gms.common.internal.Preconditions;

import s7.RemoteMediaTask;

public final class PlayPauseClickListener implements View.OnClickListener {
    public final ExpandedControllerActivity activity;

    public PlayPauseClickListener(ExpandedControllerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (this.activity.Z.isClickable()) {
            RemoteMediaClient client = this.activity.P();
            if (client != null) {
                Preconditions.d("Must be called from the main thread.");
                // The F() result picks the path: false calls the static z with 17 and null, while
                // true hands G a RemoteMediaTask built from the client and 0.
                if (!client.F()) {
                    RemoteMediaClient.z(17, null);
                } else {
                    RemoteMediaClient.G(new RemoteMediaTask(client, 0));
                }
            }
        }
    }
}

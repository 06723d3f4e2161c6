/*
 * Listener on the remote media client that keeps the expanded controller activity in step with it.
 * d() either closes the activity or refreshes it through S() and U(), a() calls T(), e() puts the
 * loading string into O, and k() calls U(); b() and o() do nothing.
 */
package cast.expanded.ui;

import com.velbevel.super4k.R;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;

public final class RemoteClientListener implements RemoteMediaClient.Listener {
    public final ExpandedControllerActivity activity;

    public RemoteClientListener(ExpandedControllerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void d() {
        RemoteMediaClient client = this.activity.P();
        // With no client, or when k() is false, the activity finishes unless e0 is set; e0 is
        // cleared once a usable client is seen, so a later loss closes the activity.
        if (client == null || !client.k()) {
            if (!this.activity.e0) {
                this.activity.finish();
            }
            return;
        }
        this.activity.e0 = false;
        this.activity.S();
        this.activity.U();
    }

    @Override
    public final void a() {
        this.activity.T();
    }

    @Override
    public final void b() {
    }

    @Override
    public final void e() {
        this.activity.O.setText(this.activity.getResources().getString(R.string.cast_expanded_controller_loading));
    }

    @Override
    public final void k() {
        this.activity.U();
    }

    @Override
    public final void o() {
    }
}

/*
 * A long press on a user row shows the profile edit menu, anchored to the pressed view, with a
 * UserMenuCallback that holds the adapter and profile. Every case of the switch makes the same
 * call and returns true, so type has no effect and the press is always consumed.
 */
package app.ui.adapters;

import android.view.View;

import app.core.CastPlayer;

import com.velbevel.devplayer.models.MultiUserDBModel;

public final class MultiUserLongClickListener implements View.OnLongClickListener {
    // Selects which long-click action this listener performs
    public final int type;
    public final MultiUserAdapter adapter;
    public final MultiUserDBModel model;

    /**
     * The profile is captured at construction, so a row rebound to another profile needs a new
     * listener.
     */
    public MultiUserLongClickListener(MultiUserAdapter multiUserAdapter, MultiUserDBModel multiUserDBModel, int i) {
        this.type = i;
        this.adapter = multiUserAdapter;
        this.model = multiUserDBModel;
    }

    @Override
    public final boolean onLongClick(View view) {
        switch (this.type) {
            case 0: {
                MultiUserAdapter adapter = this.adapter;
                MultiUserDBModel model = this.model;
                // The menu uses the adapter's context; choices made in it go through the
                // UserMenuCallback built for this adapter and profile.
                CastPlayer.showProfileEditMenu(adapter.context, view, new UserMenuCallback(adapter, model));
                return true;
            }
            case 1: {
                MultiUserAdapter adapter = this.adapter;
                MultiUserDBModel model = this.model;
                CastPlayer.showProfileEditMenu(adapter.context, view, new UserMenuCallback(adapter, model));
                return true;
            }
            case 2: {
                MultiUserAdapter adapter = this.adapter;
                MultiUserDBModel model = this.model;
                CastPlayer.showProfileEditMenu(adapter.context, view, new UserMenuCallback(adapter, model));
                return true;
            }
            default: {
                MultiUserAdapter adapter = this.adapter;
                MultiUserDBModel model = this.model;
                CastPlayer.showProfileEditMenu(adapter.context, view, new UserMenuCallback(adapter, model));
                return true;
            }
        }
    }
}

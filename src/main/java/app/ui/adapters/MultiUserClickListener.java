/*
 * Clicks on a user profile row are routed to the adapter's listener. Types 0 and 1 both log in
 * with the row's profile, while any other type deletes the profile by passing its user id.
 */
package app.ui.adapters;

import android.view.View;

import com.velbevel.devplayer.models.MultiUserDBModel;

public final class MultiUserClickListener implements View.OnClickListener {
    // Selects which click action this listener performs
    public final int type;
    public final MultiUserAdapter adapter;
    public final MultiUserDBModel model;

    /**
     * i decides the action, so a delete control must be built with a value other than 0 or 1.
     */
    public MultiUserClickListener(MultiUserAdapter multiUserAdapter, MultiUserDBModel multiUserDBModel, int i) {
        this.type = i;
        this.adapter = multiUserAdapter;
        this.model = multiUserDBModel;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                MultiUserAdapter adapter = this.adapter;
                MultiUserDBModel model = this.model;
                adapter.listener.loginProfile(model);
                return;
            }
            case 1: {
                MultiUserAdapter adapter = this.adapter;
                MultiUserDBModel model = this.model;
                adapter.listener.loginProfile(model);
                return;
            }
            default: {
                MultiUserAdapter adapter = this.adapter;
                MultiUserDBModel model = this.model;
                // Only the user id is sent for deletion, not the whole profile model.
                adapter.listener.deleteProfile(model.getUserid());
                return;
            }
        }
    }
}

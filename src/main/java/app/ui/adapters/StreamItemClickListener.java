/*
 * Handles clicks on backdrop pager items. Type 0 checks whether the stream's category is
 * parentally locked; if a non-empty password is stored, it shows the password dialog with a
 * ChannelActionCallback instead of opening the item, and otherwise it calls the adapter's
 * onBackdropClicked. Any other type passes the stream to the hosting fragment's onStreamClick, but
 * only when that fragment is a HomeFragment.
 */
package app.ui.adapters;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.core.DialogHelper;
import app.query.ParentalPasswordDb;
import app.ui.HomeFragment;

import com.velbevel.devplayer.models.StreamDataModel;

public final class StreamItemClickListener implements View.OnClickListener {
    // Selects which click action this listener performs
    public final int type;
    public final BackdropPagerAdapter adapter;
    public final StreamDataModel model;

    public StreamItemClickListener(BackdropPagerAdapter backdropPagerAdapter, StreamDataModel streamDataModel, int i) {
        this.type = i;
        this.adapter = backdropPagerAdapter;
        this.model = streamDataModel;
    }

    @Override
    public final void onClick(View view) {
        String password;
        switch (this.type) {
            case 0: {
                BackdropPagerAdapter adapter = this.adapter;
                StreamDataModel model = this.model;
                // Two ParentalPasswordDb objects are created on the activity: one for the lock
                // check and one for the password lookup.
                ParentalPasswordDb parentalPasswordDb = new ParentalPasswordDb(adapter.activity);
                String categoryId = model.categoryId;
                if (parentalPasswordDb.isParentalLocked(categoryId, model.streamType, false)) {
                    password = new ParentalPasswordDb(adapter.activity).getPassword("");
                    // A stored password means the stream has to be unlocked first
                    if ((password.length() == 0 ? 1 : 0) == 0) {
                        // On this path onBackdropClicked is not called; the adapter, view and
                        // model go to ChannelActionCallback instead.
                        DialogHelper.showParentalPasswordDialog(adapter.activity, password, new ChannelActionCallback(adapter, view, model));
                        return;
                    }
                }
                adapter.onBackdropClicked(view, model);
                return;
            }
            default: {
                BackdropPagerAdapter adapter = this.adapter;
                StreamDataModel model = this.model;
                Fragment fragment = adapter.fragment;
                // Any other fragment, or a null one, makes the click do nothing.
                if (fragment instanceof HomeFragment) {
                    ((HomeFragment) fragment).onStreamClick(model);
                }
                return;
            }
        }
    }
}

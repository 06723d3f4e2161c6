/*
 * When a row is clicked, the name of its DeleteRequest is passed to the ProfileAdapter's listener.
 * type selects a branch, but both branches do the same.
 */
package app.ui.adapters;

import android.view.View;

import app.models.DeleteRequest;

public final class TrackModelClickListener implements View.OnClickListener {
    // Selects which click action this listener performs
    public final int type;
    public final ProfileAdapter adapter;
    public final DeleteRequest model;

    public TrackModelClickListener(ProfileAdapter profileAdapter, DeleteRequest deleteRequest, int i) {
        this.type = i;
        this.adapter = profileAdapter;
        this.model = deleteRequest;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                ProfileAdapter adapter = this.adapter;
                DeleteRequest model = this.model;
                // Only the request's name is sent, not the request itself; a null name is passed
                // through unchanged.
                adapter.listener.onItemSelected(model.name);
                return;
            }
            default: {
                ProfileAdapter adapter = this.adapter;
                DeleteRequest model = this.model;
                adapter.listener.onItemSelected(model.name);
                return;
            }
        }
    }
}

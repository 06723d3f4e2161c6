/*
 * Handles clicks on the player selection screen. Action 0 dispatches a back press, and every other
 * action starts ShowExternalPlayerListActivity from this activity.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.velbevel.devplayer.activities.PlayerSelectionActivity;
import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity;

public final class PlayerSelectionClickListener implements View.OnClickListener {
    public final int action;
    public final PlayerSelectionActivity activity;

    public PlayerSelectionClickListener(PlayerSelectionActivity playerSelectionActivity,
            int action) {
        this.action = action;
        this.activity = playerSelectionActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                this.activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            case 1:
                // Action 1 and the default build the same explicit intent, so both lead to the
                // same external player list.
                this.activity.startActivity(new Intent(this.activity, ShowExternalPlayerListActivity.class));
                break;
            default:
                this.activity.startActivity(new Intent(this.activity, ShowExternalPlayerListActivity.class));
                break;
        }
    }
}

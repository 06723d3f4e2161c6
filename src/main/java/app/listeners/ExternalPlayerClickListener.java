package app.listeners;

import android.view.View;

import com.velbevel.devplayer.activities.AddedExternalPlayerActivity;

// Listener for external player click events in AddedExternalPlayerActivity.
public final class ExternalPlayerClickListener implements View.OnClickListener {
    public final int type;
    public final AddedExternalPlayerActivity activity;

    // Constructor for ExternalPlayerClickListener
    public ExternalPlayerClickListener(AddedExternalPlayerActivity addedExternalPlayerActivity, int i) {
        this.type = i;
        this.activity = addedExternalPlayerActivity;
    }

    // Method to handle click events for external player actions
    @Override
    public final void onClick(View view) {
        AddedExternalPlayerActivity addedExternalPlayerActivity;
        // Only type 0 navigates back; every other type opens the player list.
        switch (this.type) {
            case 0:
                // Handles click events for back navigation
                addedExternalPlayerActivity = this.activity;
                // Going through the back dispatcher lets any registered back callbacks run before
                // the default back handling.
                addedExternalPlayerActivity.getOnBackPressedDispatcher().onBackPressed();
                return;

            case 1:
                // Handles click events to open the external player list
                addedExternalPlayerActivity = this.activity;
                addedExternalPlayerActivity.openPlayerList();
                return;

            default:
                // Handles click events to open the external player list
                addedExternalPlayerActivity = this.activity;
                addedExternalPlayerActivity.openPlayerList();
                return;
        }
    }
}

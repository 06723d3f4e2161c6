package app.listeners;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.velbevel.devplayer.activities.ExternalPlayerActivity;

/**
 * Buttons of ExternalPlayerActivity's install prompts: 0 opens the store page of MX Player, 2 that
 * of VLC, and 1 and 3 (cancel) close the screen.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final ExternalPlayerActivity activity;
    public final int kind;

    public DialogButtonListener(ExternalPlayerActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (kind) {
            case 0:
                openStore("com.mxtech.videoplayer.ad");
                break;
            case 2:
                openStore("org.videolan.vlc");
                break;
            default:
                dialogInterface.dismiss();
                activity.finish();
                break;
        }
    }

    // The store app first, then the store's web page.
    private void openStore(String packageName) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
        activity.finish();
    }
}

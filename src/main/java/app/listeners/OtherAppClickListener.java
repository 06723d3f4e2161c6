/*
 * Handles clicks on the other-apps screen. Action 0 goes back, actions 1 and 2 open fixed store
 * pages, and any other value opens a third page.
 */
package app.listeners;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.activities.OtherAppActivity;
import com.velbevel.super4k.R;

import app.core.CustomToast;

public final class OtherAppClickListener implements View.OnClickListener {
    public final int action;
    public final OtherAppActivity activity;

    public OtherAppClickListener(OtherAppActivity otherAppActivity,
            int action) {
        this.action = action;
        this.activity = otherAppActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // Dispatching a back press lets any registered back callbacks handle it first.
                this.activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            case 1:
                openStorePage(this.activity, "com.example.videoplayer");
                break;
            case 2:
                openStorePage(this.activity, "com.example.diary");
                break;
            // The default case covers every action above 2 and any negative value.
            default:
                openStorePage(this.activity, "com.example.iptvplayer");
                break;
        }
    }

    // Opens the Play Store page of the given app, or shows a toast when no app can handle it.
    private static void openStorePage(Context context, String appId) {
        try {
            context.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from startActivity lands here, not only a missing handler. The message
            // text comes from the passed context's resources, while the toast itself is created on
            // the application context.
            String string = context.getString(R.string.device_not_supported);
            CustomToast.makeCustomToast(AppActivity.getAppContext(), string, 3000, 3).show();
        }
    }
}

/*
 * Handles clicks on the multi-user screen: kinds 0 and 1 both open EnterActivity, and any other
 * kind starts BackUpActivity in restore mode through the activity's restoreLauncher.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import com.velbevel.devplayer.activities.BackUpActivity;
import com.velbevel.devplayer.activities.EnterActivity;
import com.velbevel.devplayer.activities.MultiUserActivity;

public final class MultiUserClickListener implements View.OnClickListener {
    public final int kind;
    public final MultiUserActivity first;

    public MultiUserClickListener(MultiUserActivity instance, int kind) {
        this.kind = kind;
        this.first = instance;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                MultiUserActivity activity = first;
                activity.startActivity(new Intent(activity, EnterActivity.class));
                return;
            }
            case 1: {
                MultiUserActivity activity = first;
                activity.startActivity(new Intent(activity, EnterActivity.class));
                return;
            }
            default: {
                MultiUserActivity activity = first;
                Intent intent = new Intent(activity, BackUpActivity.class);
                // The "restore" action tells BackUpActivity to restore instead of back up.
                intent.setAction("restore");
                // Passes no launch options; the result goes to whatever callback restoreLauncher
                // was registered with.
                activity.restoreLauncher.launch(intent, null);
                return;
            }
        }
    }
}

/*
 * Shows the result of an update check on the update screen. It stores whether an update exists in
 * the activity's updateChecked flag, which AppUpdateClickListener reads to decide whether the main
 * button opens the update link or checks again, and sets the title, description and button text to
 * match. It touches views, so it has to run on the main thread.
 */
package app.listeners;

import android.widget.Button;
import android.widget.TextView;

import com.velbevel.devplayer.activities.AppUpdateActivity;
import com.velbevel.super4k.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UpdateStatusRunnable implements Runnable {
    public final AppUpdateActivity activity;
    public final boolean updateAvailable;
    public final String version;

    public UpdateStatusRunnable(AppUpdateActivity appUpdateActivity, boolean updateAvailable, String version) {
        this.activity = appUpdateActivity;
        this.updateAvailable = updateAvailable;
        this.version = version;
    }

    @Override
    public void run() {
        AppUpdateActivity activity = this.activity;
        boolean updateAvailable = this.updateAvailable;
        String str = this.version;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // A null activity or version throws here before any view or flag is touched.
        Intrinsics.checkNotNullParameter(str, "$version");
        activity.updateChecked = updateAvailable;
        // Shows either the new version or the up-to-date state
        if (updateAvailable) {
            StringBuilder sb = new StringBuilder();
            // For version 2.1 the description reads V2.1 followed by a space and the update
            // message.
            sb.append('V');
            sb.append(str);
            sb.append(' ');
            sb.append(activity.getString(R.string.update_message));
            String obj = sb.toString();
            TextView textView = (TextView) activity.findViewCached(R.id.text_description);
            if (textView != null) {
                textView.setText(obj);
            }
            TextView textView2 = (TextView) activity.findViewCached(R.id.text_title);
            if (textView2 != null) {
                textView2.setText(activity.getString(R.string.new_update_available));
            }
            Button button = (Button) activity.findViewCached(R.id.btn_positive);
            if (button != null) {
                button.setText(activity.getString(R.string.update));
            }
        } else {
            String string = activity.getString(R.string.no_update_message);
            Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.no_update_message)");
            // Every occurrence of vv in the message is replaced, case-sensitively, by v and the
            // version, so for 2.1 each vv becomes v2.1.
            String replace = StringsKt.replace(string, "vv", Intrinsics.stringPlus("v", str), false);
            TextView textView3 = (TextView) activity.findViewCached(R.id.text_description);
            if (textView3 != null) {
                textView3.setText(replace);
            }
            TextView textView4 = (TextView) activity.findViewCached(R.id.text_title);
            if (textView4 != null) {
                textView4.setText(activity.getString(R.string.you_are_up_to_date));
            }
            Button button2 = (Button) activity.findViewCached(R.id.btn_positive);
            if (button2 != null) {
                // The button switches back to the check action, matching a false updateChecked
                // that makes the next press check again.
                button2.setText(activity.getString(R.string.check_update));
            }
        }
    }
}

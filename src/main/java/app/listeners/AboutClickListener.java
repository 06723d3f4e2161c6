/*
 * Handles clicks on the about screen, and the type given at construction picks one action per
 * listener instance. Type 0 goes through the activity's back dispatcher. Types 1, 3 and 4 launch
 * ACTION_VIEW intents for external profile or chat links, and type 2 builds and shows a contact
 * dialog. Any other value calls the activity's onItemClicked with a fixed key. The launch and
 * dialog branches catch their own exceptions and only print them, so a failure there leaves the
 * screen as it was.
 */
package app.listeners;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.core.content.ContextCompat;

import app.core.AppUtils;
import app.core.ButtonFocusListener;
import app.core.DialogButtonListener;

import com.velbevel.devplayer.activities.AboutActivity;
import com.velbevel.super4k.R;

public final class AboutClickListener implements View.OnClickListener {
    /**
     * Fixed per instance; values 0 to 4 have their own branch and every other value, negatives
     * included, falls to the default.
     */
    public final int type;
    public final AboutActivity activity;

    public AboutClickListener(AboutActivity aboutActivity, int type) {
        this.type = type;
        activity = aboutActivity;
    }

    @Override
    public final void onClick(View view) {
        AboutActivity aboutActivity = activity;
        switch (type) {
            case 0:
                // Going through the dispatcher rather than finishing directly lets any registered
                // back callbacks run first.
                aboutActivity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 1:
                try {
                    Uri parse = Uri.parse("https://www.instagram.com/example_account/");
                    Intent intent = new Intent("android.intent.action.VIEW", parse);
                    // Tying the intent to one package makes startActivity throw
                    // ActivityNotFoundException when that app is absent, and the next catch turns
                    // that into a retry.
                    intent.setPackage("com.instagram.android");
                    aboutActivity.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException e) {
                    // Retries with the same URL but no package, so the system can pick any handler
                    // such as a browser; a second failure is only printed.
                    try {
                        aboutActivity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.instagram.com/example_account/")));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 2:
                try {
                    Dialog dialog = new Dialog(aboutActivity);
                    Window window = dialog.getWindow();
                    // getWindow can return null, so the animation style is set only when window
                    // attributes exist.
                    WindowManager.LayoutParams attributes = window == null ? null : window.getAttributes();
                    if (attributes != null) {
                        attributes.windowAnimations = R.style.DialogAnimationBottomToTop;
                    }
                    // This must come before setContentView, because the platform rejects window
                    // features requested after content has been added.
                    dialog.requestWindowFeature(1);
                    dialog.setContentView(R.layout.donation_thank_you_dialog);
                    // With no window the dialog is never filled or shown, and the click does
                    // nothing.
                    if (dialog.getWindow() != null) {
                        Button button = (Button) dialog.findViewById(R.id.btn_positive);
                        Button button2 = (Button) dialog.findViewById(R.id.btn_negative);
                        ImageView imageView = (ImageView) dialog.findViewById(R.id.iv_icon);
                        TextView textView = (TextView) dialog.findViewById(R.id.tv_title);
                        textView.setText("Skype");
                        TextView textView2 = (TextView) dialog.findViewById(R.id.tv_description);
                        textView2.setText(AppUtils.fromHtml("Please search <b><strong>contact@app.example</b></strong> email on skype and try to find out the app logo for identity."));
                        imageView.setImageDrawable(ContextCompat.getDrawable(aboutActivity, R.drawable.ic_click_option));
                        button.setText("Copy Email");
                        // The positive button gets the activity, the dialog and code 2, while the
                        // negative button gets only the dialog and code 9, each through its own
                        // listener class.
                        button.setOnClickListener(new DialogButtonListener(aboutActivity, dialog, 2));
                        button2.setOnClickListener(new DialogDismissListener(dialog, 9));
                        button.setOnFocusChangeListener(new ButtonFocusListener(button, aboutActivity));
                        button2.setOnFocusChangeListener(new ButtonFocusListener(button2, aboutActivity));
                        Window window2 = dialog.getWindow();
                        if (window2 != null) {
                            // Replaces the default window background with a ColorDrawable of color
                            // 0, after the content is set.
                            window2.setBackgroundDrawable(new ColorDrawable(0));
                        }
                        dialog.show();
                        return;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 3:
                try {
                    Intent intent2 = new Intent("android.intent.action.VIEW");
                    // No package is set, so whichever installed app handles the link is used; if
                    // none does, the exception is printed.
                    intent2.setData(Uri.parse("https://t.me/example_channel"));
                    aboutActivity.startActivity(intent2);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 4:
                PackageManager packageManager = aboutActivity.getPackageManager();
                Intent intent3 = new Intent("android.intent.action.VIEW");
                try {
                    intent3.setPackage("com.whatsapp");
                    intent3.setData(Uri.parse("https://api.whatsapp.com/send?phone=+15550100000"));
                    // resolveActivity returns null when the target package cannot handle the link,
                    // and then nothing launches and no message appears, with no fallback as in
                    // type 1.
                    if (intent3.resolveActivity(packageManager) != null) {
                        aboutActivity.startActivity(intent3);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            default:
                aboutActivity.onItemClicked("youtube");
                return;
        }
    }
}

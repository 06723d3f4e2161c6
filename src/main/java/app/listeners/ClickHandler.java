/*
 * Handles clicks for many screens with one listener type. Each constructor records a kind number
 * from the type of the target it receives, and onClick casts target back to that type. For most
 * screens a click simply triggers back navigation. Two branches do more: the profile branch closes
 * the drawer and opens the account screen, and the parental password branch validates three
 * fields, checks the old password against ParentalPasswordDb, and updates the stored row for the
 * user id read from PrefsHolder.prefs. One branch also flips a password field between masked and
 * plain text.
 */
package app.listeners;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.velbevel.devplayer.activities.AccountInfoActivity;
import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.activities.AppLanguageActivity;
import com.velbevel.devplayer.activities.ClearActivity;
import com.velbevel.devplayer.activities.EditProfileActivity;
import com.velbevel.devplayer.activities.ParentalControlActivity;
import com.velbevel.devplayer.activities.RecordingActivity;
import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity;
import com.velbevel.devplayer.activities.TermsConditionActivity;
import com.velbevel.devplayer.activities.ThemeActivity;
import com.velbevel.ndplayer.activities.DetailActivity;
import com.velbevel.super4k.R;

import app.core.CustomToast;
import app.query.PrefsHolder;

/**
 * kind and target are final and set together in each constructor. The cast in onClick depends on
 * the two staying paired.
 */
public final class ClickHandler implements View.OnClickListener {

    /**
     * The numbering does not follow constructor order. The activities take 0 to 7, the catch-up
     * holder and the two fragments take 8 to 10, and DetailActivity takes 12, which onClick
     * reaches through its default branch.
     */
    public final int kind;
    public final Object target;

    /**
     * The constructor overload is chosen by the static type of the argument, so passing an
     * AppLanguageActivity always yields kind 0.
     */
    public ClickHandler(AppLanguageActivity target) {
        this.kind = 0;
        this.target = target;
    }

    public ClickHandler(ClearActivity target) {
        this.kind = 1;
        this.target = target;
    }

    public ClickHandler(EditProfileActivity target) {
        this.kind = 2;
        this.target = target;
    }

    public ClickHandler(ParentalControlActivity target) {
        this.kind = 3;
        this.target = target;
    }

    public ClickHandler(RecordingActivity target) {
        this.kind = 4;
        this.target = target;
    }

    public ClickHandler(ShowExternalPlayerListActivity target) {
        this.kind = 5;
        this.target = target;
    }

    public ClickHandler(TermsConditionActivity target) {
        this.kind = 6;
        this.target = target;
    }

    public ClickHandler(ThemeActivity target) {
        this.kind = 7;
        this.target = target;
    }

    public ClickHandler(DetailActivity target) {
        this.kind = 12;
        this.target = target;
    }

    public ClickHandler(app.ui.adapters.CatchUpAdapter.CatchUpHolder target) {
        this.kind = 8;
        this.target = target;
    }

    public ClickHandler(app.ui.ProfileFragment target) {
        this.kind = 9;
        this.target = target;
    }

    public ClickHandler(app.ui.UpdateParentalPasswordFragment target) {
        this.kind = 10;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        // Each branch first runs Kotlin's checkNotNullParameter on the cast target. That call
        // throws if the target is null, so a handler built with null fails on its first click.
        switch (kind) {
            case 0:
                AppLanguageActivity act0 = (AppLanguageActivity) target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(act0, "this$0");
                // AppLanguageActivity and ParentalControlActivity call onBackPressed directly.
                // Most of the other screens route the press through the OnBackPressedDispatcher,
                // which lets any registered back callbacks handle it first.
                act0.onBackPressed();
                break;
            case 1:
                ClearActivity act1 = (ClearActivity) target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(act1, "this$0");
                act1.getOnBackPressedDispatcher().onBackPressed();
                break;
            case 2:
                EditProfileActivity act2 = (EditProfileActivity) target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(act2, "this$0");
                // Flip the visibility flag and show or hide the password accordingly
                if (act2.passwordVisible ^= true) {
                    android.widget.EditText et0 =
                            (android.widget.EditText) act2.findViewById(R.id.et_p2);
                    // Each view is null-checked on its own, so a layout without et_p2 or ic_eyes
                    // still has its flag flipped with no crash.
                    if (et0 != null) {
                        et0.setTransformationMethod(
                                android.text.method.HideReturnsTransformationMethod.getInstance());
                    }
                    android.widget.ImageView iv0 =
                            (android.widget.ImageView) act2.findViewById(R.id.ic_eyes);
                    if (iv0 != null) {
                        iv0.setImageDrawable(
                                androidx.core.content.ContextCompat.getDrawable(act2, R.drawable.ic_eye));
                    }
                } else {
                    android.widget.ImageView iv1 =
                            (android.widget.ImageView) act2.findViewById(R.id.ic_eyes);
                    // In the masking branch the icon is updated before the field, which is the
                    // reverse of the reveal branch. The two updates do not depend on each other.
                    if (iv1 != null) {
                        iv1.setImageDrawable(
                                androidx.core.content.ContextCompat.getDrawable(
                                        act2,
                                        R.drawable.ic_eye_hide));
                    }
                    android.widget.EditText et1 =
                            (android.widget.EditText) act2.findViewById(R.id.et_p2);
                    if (et1 != null) {
                        et1.setTransformationMethod(
                                android.text.method.PasswordTransformationMethod.getInstance());
                    }
                }
                break;
            case 3:
                ParentalControlActivity act3 = (ParentalControlActivity) target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(act3, "this$0");
                act3.onBackPressed();
                break;
            case 4:
                RecordingActivity act4 = (RecordingActivity) target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(act4, "this$0");
                act4.getOnBackPressedDispatcher().onBackPressed();
                break;
            case 5:
                ShowExternalPlayerListActivity act5 = (ShowExternalPlayerListActivity) target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(act5, "this$0");
                act5.getOnBackPressedDispatcher().onBackPressed();
                break;
            case 6:
                TermsConditionActivity act6 = (TermsConditionActivity) target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(act6, "this$0");
                act6.getOnBackPressedDispatcher().onBackPressed();
                break;
            case 7:
                ThemeActivity act7 = (ThemeActivity) target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(act7, "this$0");
                act7.getOnBackPressedDispatcher().onBackPressed();
                break;
            case 8:
                app.ui.adapters.CatchUpAdapter.CatchUpHolder holder =
                        (app.ui.adapters.CatchUpAdapter.CatchUpHolder) target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(holder, "$holder");
                // The click is forwarded to the holder's card view, so whatever listener the card
                // has runs as if the card itself had been tapped.
                holder.getCardView().performClick();
                break;
            case 9:
                app.ui.ProfileFragment frag9 = (app.ui.ProfileFragment) target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(frag9, "this$0");
                // The drawer is closed first, then AccountInfoActivity is started from the
                // fragment with the fragment's context.
                frag9.closeDrawer();
                Intent intent9 = new Intent(
                        frag9.getContext(),
                        AccountInfoActivity.class);
                frag9.startActivity(intent9);
                break;
            case 10:
                app.ui.UpdateParentalPasswordFragment frag10 = (app.ui.UpdateParentalPasswordFragment) target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(frag10, "this$0");
                // All three texts are read once from the fragment's cached views before any check,
                // and the comparisons below work on these String copies.
                android.widget.EditText et0 = (android.widget.EditText) frag10.findCachedViewById(R.id.etOldPassword);
                String oldPass = String.valueOf((Object) (et0 == null ? null : et0.getText()));
                android.widget.EditText et1 = (android.widget.EditText) frag10.findCachedViewById(R.id.etNewPassword);
                String newPass = String.valueOf((Object) (et1 == null ? null : et1.getText()));
                android.widget.EditText et2 = (android.widget.EditText) frag10.findCachedViewById(R.id.etConfirmPassword);
                String confirmPass = String.valueOf((Object) (et2 == null ? null : et2.getText()));
                // Checks run in a fixed order and stop at the first failure, so at most one error
                // is shown per click: old empty, new empty, confirm empty, then new differs from
                // confirm. Example: new "1234" with confirm "1243" marks only the confirm field
                // with the mismatch message.
                if (android.text.TextUtils.isEmpty(oldPass)) {
                    android.widget.EditText err = (android.widget.EditText) frag10.findCachedViewById(R.id.etOldPassword);
                    String msg = frag10.getString(R.string.required);
                    // getString is checked as non-null before being passed to showError, which
                    // expects a non-null message.
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(msg, "getString(R.string.required)");
                    frag10.showError(err, msg);
                } else if (android.text.TextUtils.isEmpty(newPass)) {
                    android.widget.EditText err = (android.widget.EditText) frag10.findCachedViewById(R.id.etNewPassword);
                    String msg = frag10.getString(R.string.required);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(msg, "getString(R.string.required)");
                    frag10.showError(err, msg);
                } else if (android.text.TextUtils.isEmpty(confirmPass)) {
                    android.widget.EditText err = (android.widget.EditText) frag10.findCachedViewById(R.id.etConfirmPassword);
                    String msg = frag10.getString(R.string.required);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(msg, "getString(R.string.required)");
                    frag10.showError(err, msg);
                } else if (!kotlin.jvm.internal.Intrinsics.areEqual(newPass, confirmPass)) {
                    android.widget.EditText err = (android.widget.EditText) frag10.findCachedViewById(R.id.etConfirmPassword);
                    String msg = frag10.getString(R.string.mismatch);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(msg, "getString(R.string.mismatch)");
                    frag10.showError(err, msg);
                } else {
                    // The database is opened only after every field check passes. A mismatched old
                    // password marks the old field with invalid_password, and nothing is written.
                    app.query.ParentalPasswordDb passwordDb =
                            new app.query.ParentalPasswordDb(frag10.getContext());
                    String stored = passwordDb.getPassword("");
                    if (!kotlin.jvm.internal.Intrinsics.areEqual(oldPass, stored)) {
                        android.widget.EditText err = (android.widget.EditText) frag10.findCachedViewById(R.id.etOldPassword);
                        String msg = frag10.getString(R.string.invalid_password);
                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(msg, "getString(R.string.invalid_password)");
                        frag10.showError(err, msg);
                    } else {
                        // The writable handle is stored on passwordDb so that the finally block
                        // closes the same handle the update used.
                        passwordDb.database = passwordDb.getWritableDatabase();
                        // rows records the outcome: a positive value is the number of rows
                        // updated, 0 means there was no database or no row matched, and -1 means
                        // the update threw.
                        int rows = -1;
                        try {
                            try {
                                // Only the password column is set. The row is chosen by the userid
                                // in the WHERE clause, not by any value in ContentValues.
                                ContentValues values = new ContentValues();
                                values.put("password", newPass);
                                android.database.sqlite.SQLiteDatabase db =
                                        passwordDb.database;
                                if (db == null) {
                                    rows = 0;
                                } else {
                                    SharedPreferences prefs = PrefsHolder.prefs;
                                    // The user id falls back to "-1" when the prefs are not loaded
                                    // or getString returns null. The update then targets only a
                                    // row whose userid is "-1".
                                    String savedUserId = "-1";
                                    if (prefs != null) {
                                        String userId = prefs.getString("userId", "-1");
                                        if (userId != null) {
                                            savedUserId = userId;
                                        }
                                    }
                                    String table = "table_parental_controls_password";
                                    // This is a plain update with no insert. If no row has this
                                    // userid, update returns 0 and the failure toast is shown.
                                    rows = db.update(
                                            table,
                                            values,
                                            "userid=?",
                                            new String[]{savedUserId});
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                rows = -1;
                            }
                        } finally {
                            // The close runs after both success and exception, so the handle
                            // opened above is always released. Success is then judged from rows
                            // alone.
                            android.database.sqlite.SQLiteDatabase finalDb =
                                    passwordDb.database;
                            if (finalDb != null) {
                                finalDb.close();
                            }
                        }
                        // Both toasts use the app-wide context from AppActivity, not the
                        // fragment's. They differ only in the message, the duration value and the
                        // final argument.
                        if (rows > 0) {
                            String msg = frag10.getString(R.string.password_update_success_message);
                            CustomToast.makeCustomToast(
                                    AppActivity.getAppContext(),
                                    msg,
                                    2000,
                                    1).show();
                        } else {
                            String msg = "Something went wrong, Please try again";
                            CustomToast.makeCustomToast(
                                    AppActivity.getAppContext(),
                                    msg,
                                    3000,
                                    3).show();
                        }
                    }
                }
                break;
            case 11:
                Activity ctx11 = (Activity) target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(ctx11, "$context");
                try {
                    Intent browser = new Intent(
                            "android.intent.action.VIEW",
                            Uri.parse(
                                    "https://policy.example/terms"));
                    ctx11.startActivity(browser);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    String message = ctx11.getString(R.string.device_not_supported);
                    if (message == null) {
                        message = "";
                    }
                    CustomToast.makeCustomToast(
                            AppActivity.getAppContext(),
                            message,
                            3000,
                            3).show();
                }
                break;
            default:
                // The only constructor that yields a kind reaching this default is the
                // DetailActivity one, with kind 12.
                DetailActivity act12 = (DetailActivity) target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(act12, "this$0");
                act12.getOnBackPressedDispatcher().onBackPressed();
                break;
        }
    }

}

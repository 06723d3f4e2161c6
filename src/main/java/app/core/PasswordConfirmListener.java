/*
 * Validates the parental-control password dialog when its button is clicked. In new-password mode
 * the password and confirm fields must both be non-empty and equal. The password is then saved
 * through ParentalPasswordDb, the callback's onConfirm runs and the dialog closes. In check mode
 * the single field must equal savedPassword. Each failure sets an error on the offending field,
 * shakes it and moves focus to it, leaving the dialog open. onClick only forwards the listener's
 * fields to the static method.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;

import app.callbacks.ClearCallback;
import app.query.ParentalPasswordDb;

import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.super4k.R;

public final class PasswordConfirmListener implements View.OnClickListener {
    public final EditText passwordInput;
    /**
     * True when setting a new password, which uses the confirm field. False when checking input
     * against savedPassword.
     */
    public final boolean isNewPassword;
    public final EditText confirmInput;
    public final Context context;
    public final ClearCallback callBack;
    public final Dialog dialog;
    public final String savedPassword;

    public PasswordConfirmListener(EditText passwordInput, boolean isNewPassword, EditText confirmInput, Context context, ClearCallback callBack, Dialog dialog, String savedPassword) {
        this.passwordInput = passwordInput;
        this.isNewPassword = isNewPassword;
        this.confirmInput = confirmInput;
        this.context = context;
        this.callBack = callBack;
        this.dialog = dialog;
        this.savedPassword = savedPassword;
    }

    public static void lambda$onClick$0(EditText passwordInput, boolean isNewPassword, EditText confirmInput, Context context,
                                        ClearCallback callBack, Dialog dialog, String savedPassword, View view) {
        String password = passwordInput.getText().toString();
        if (isNewPassword) {
            String confirmPassword = confirmInput.getText().toString();
            // Checks run in order: empty password, empty confirmation, then mismatch. Only the
            // first problem found is flagged.
            if (TextUtils.isEmpty(password)) {
                passwordInput.setError(context.getString(R.string.required));
                Animation shake =
                        AnimationUtils.loadAnimation(context, R.anim.shake);
                passwordInput.startAnimation(shake);
                passwordInput.requestFocus();
                // Focus is requested both normally and from touch, so the field gets focus in
                // either input mode.
                passwordInput.requestFocusFromTouch();
            } else if (TextUtils.isEmpty(confirmPassword)) {
                confirmInput.setError(context.getString(R.string.required));
                Animation shake =
                        AnimationUtils.loadAnimation(context, R.anim.shake);
                confirmInput.startAnimation(shake);
                confirmInput.requestFocus();
                confirmInput.requestFocusFromTouch();
            } else if (password.equals(confirmPassword)) {
                CategoryModel model = new CategoryModel();
                // The new password is carried to the database in the password field of a
                // CategoryModel.
                model.password = password;
                new ParentalPasswordDb(context).savePassword(model, true);
                // onConfirm runs only after the save call returns, and the dialog closes last.
                callBack.onConfirm();
                dialog.dismiss();
            } else {
                // A mismatch is reported on the confirm field, and the first field is left as
                // typed.
                confirmInput.setError(context.getString(R.string.mismatch));
                Animation shake =
                        AnimationUtils.loadAnimation(context, R.anim.shake);
                confirmInput.startAnimation(shake);
                confirmInput.requestFocus();
                confirmInput.requestFocusFromTouch();
            }
        } else if (TextUtils.isEmpty(password)) {
            passwordInput.setError(context.getString(R.string.required));
            Animation shake =
                    AnimationUtils.loadAnimation(context, R.anim.shake);
            passwordInput.startAnimation(shake);
            passwordInput.requestFocus();
            passwordInput.requestFocusFromTouch();
        } else if (password.equals(savedPassword)) {
            callBack.onConfirm();
            dialog.dismiss();
        } else {
            // A wrong password keeps the dialog open with an invalid-password error on the same
            // field.
            passwordInput.setError(context.getString(R.string.invalid_password));
            Animation shake =
                    AnimationUtils.loadAnimation(context, R.anim.shake);
            passwordInput.startAnimation(shake);
            passwordInput.requestFocus();
            passwordInput.requestFocusFromTouch();
        }
    }

    @Override
    public final void onClick(View v) {
        PasswordConfirmListener.lambda$onClick$0(this.passwordInput, this.isNewPassword, this.confirmInput,
                this.context, this.callBack, this.dialog, this.savedPassword, v);
    }
}

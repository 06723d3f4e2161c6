/*
 * Shows a CustomToast with the given message, duration and type, always built with the application
 * context from AppActivity.
 */
package app.listeners;

import app.core.CustomToast;

import com.velbevel.devplayer.activities.AppActivity;

public final class ToastUtils {

    public static void showToast(
            String message,
            int duration,
            int type
    ) {

        CustomToast.makeCustomToast(
                AppActivity.getAppContext(),
                message,
                duration,
                type
        ).show();
    }
}

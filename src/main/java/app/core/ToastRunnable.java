/*
 * Shows a custom toast with the given message and duration on the given activity when run. This
 * lets the toast be queued as a Runnable.
 */
package app.core;

import android.app.Activity;

public final class ToastRunnable implements Runnable {
    public final Activity context;
    public final String message;
    public final int duration;

    public ToastRunnable(Activity context, String message, int duration) {
        this.context = context;
        this.message = message;
        this.duration = duration;
    }

    @Override
    public final void run() {
        CustomToast.makeCustomToast(context, message, duration, 1).show();
    }
}

package app.myplayer;

import android.view.View;

import com.velbevel.devplayer.player.myplayer.activities.MyMoviePlayerActivity;
import com.velbevel.super4k.R;

/** Posted by the IJK movie player after a relative seek: mode 1 zeroes seekOffset and hides the seek overlay. */
public final class MoviePlayerRunnable implements Runnable {
    public final int mode;

    public final MyMoviePlayerActivity activity;

    public MoviePlayerRunnable(MyMoviePlayerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (mode == 1) {
            activity.seekOffset = 0;
            View overlay = activity.findViewById(R.id.ll_seek_overlay);
            if (overlay != null) overlay.setVisibility(View.GONE);
        }
    }
}

/*
 * Focus listener that scrolls the series detail screen back to its top whenever the watched view
 * gains focus.
 */
package app.listeners;

import android.view.View;
import android.widget.ScrollView;

import com.velbevel.devplayer.activities.SeriesDetailActivity;
import com.velbevel.super4k.R;

import kotlin.jvm.internal.Intrinsics;

public final class SeriesFocusListener implements View.OnFocusChangeListener {

    public final SeriesDetailActivity activity;

    public SeriesFocusListener(SeriesDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        SeriesDetailActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // Losing focus changes nothing, and the scroll is skipped if the scroll view is not found
        // in the activity.
        if (hasFocus) {
            ScrollView scrollView = (ScrollView) activity.getCachedView(R.id.scrollView);
            if (scrollView != null) {
                scrollView.setScrollY(0);
            }
        }
    }
}

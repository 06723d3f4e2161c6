/*
 * Observer whose type code decides whether an emitted value is taken as the category list (0) or
 * as the stream list (any other code). Each branch stores the list on the activity, hides the
 * included progress bar and runs the matching setup methods.
 */
package app.listeners;

import android.view.View;

import androidx.lifecycle.Observer;

import com.velbevel.devplayer.activities.StreamActivity;
import com.velbevel.super4k.R;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class StreamLiveDataObserver implements Observer {

    // 0 = category list, anything else = stream list
    public final int type;
    public final StreamActivity activity;
    public StreamLiveDataObserver(StreamActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onChanged(Object value) {
        switch (type) {
            case 0:
                StreamActivity streamActivity = this.activity;
                // The value is cast to ArrayList; a null passes the cast, while any other type
                // throws ClassCastException.
                ArrayList categories = (ArrayList) value;
                Intrinsics.checkNotNullParameter(streamActivity, "this$0");
                streamActivity.categories = categories;
                streamActivity.setupCategoriesAdapter();
                // The no-data layout gets false for a null or empty list, and the previously
                // selected category is passed back to selectCategory against the new list.
                streamActivity.toggleNoDataLayout(categories != null && !categories.isEmpty());
                streamActivity.selectCategory(streamActivity.selectedCategory);
                View includeProgressBar = streamActivity.findViewCached(R.id.include_progress_bar);
                if (includeProgressBar != null) {
                    includeProgressBar.setVisibility(View.GONE);
                }
                return;
            default:
                streamActivity = this.activity;
                ArrayList streamList = (ArrayList) value;
                Intrinsics.checkNotNullParameter(streamActivity, "this$0");
                // Unlike the category branch, no no-data check runs for streams.
                streamActivity.streamList = streamList;
                View progressBar = streamActivity.findViewCached(R.id.include_progress_bar);
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                streamActivity.setupStreamAdapter();
                return;
        }
    }
}

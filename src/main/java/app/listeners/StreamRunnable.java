/*
 * Runnable that reruns a text filter on a StreamActivity using the text captured at construction.
 * Type 0 calls the activity's applyFilter and chooses its second argument from the stream type and
 * the liveItemType preference. Any other type sends the text to the category adapter's Filter
 * instead, and skips the call when there is no adapter or no categories. The text is held as a
 * CharSequence and only converted with toString when run, so a mutable sequence gives its contents
 * at run time.
 */
package app.listeners;

import android.content.SharedPreferences;

import app.query.PrefsHolder;
import app.ui.adapters.StreamCategoryAdapter;

import com.velbevel.devplayer.activities.StreamActivity;

import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;

public final class StreamRunnable implements Runnable {
    public final int type;
    public final StreamActivity activity;
    public final CharSequence text;

    public StreamRunnable(StreamActivity streamActivity, CharSequence charSequence, int type) {
        this.type = type;
        activity = streamActivity;
        text = charSequence;
    }

    @Override
    public final void run() {
        StreamActivity streamActivity = activity;
        CharSequence charSequence = text;
        switch (type) {
            case 0:
                // Only when the Intrinsics.areEqual check against "live" holds does the liveItemType
                // setting affect the second flag; otherwise it is always false.
                if (Intrinsics.areEqual(streamActivity.streamType, "live")) {
                    SharedPreferences sharedPreferences = PrefsHolder.prefs;
                    // A missing prefs object counts as 1, the same as an unset key, so a live
                    // stream with no preferences yet calls applyFilter(text, true, false), while a
                    // stored 2 passes false.
                    if ((sharedPreferences == null ? 1 : sharedPreferences.getInt("liveItemType", 1)) == 1) {
                        streamActivity.applyFilter(charSequence.toString(), true, false);
                        return;
                    } else {
                        streamActivity.applyFilter(charSequence.toString(), false, false);
                        return;
                    }
                }
                streamActivity.applyFilter(charSequence.toString(), false, false);
                return;
            default:
                StreamCategoryAdapter streamCategoryAdapter = streamActivity.categoryAdapter;
                if (streamCategoryAdapter != null) {
                    Collection collection = streamActivity.categories;
                    boolean isEmpty = false;
                    // A null category list and an empty one both skip filtering.
                    if (collection != null && !collection.isEmpty()) {
                        isEmpty = false;
                    } else {
                        isEmpty = true;
                    }
                    if (isEmpty) {
                        return;
                    }
                    // Android's Filter.filter runs asynchronously, so the adapter's results arrive
                    // after this method returns.
                    streamCategoryAdapter.getFilter().filter(charSequence.toString());
                    return;
                }
                return;
        }
    }
}

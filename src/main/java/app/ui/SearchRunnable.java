/*
 * Applies a search string, captured at construction, to StreamFragment when run: kind 0 filters
 * the stream list, and any other kind filters the category list. The text is kept as a
 * CharSequence and turned into a String only when the filter runs.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import android.content.SharedPreferences;

import app.query.PrefsHolder;
import app.ui.adapters.StreamCategoryAdapter;

public final class SearchRunnable implements Runnable {
    public final int kind;
    public final StreamFragment owner;
    /**
     * Captured search text; run requires it to be non-null.
     */
    public final CharSequence text;

    @Override
    public final void run() {
        int action = this.kind;
        int flag = 1;
        switch (action) {
            case 0:
                StreamFragment owner = this.owner;
                CharSequence searchText = text;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Intrinsics.checkNotNullParameter(searchText, "$s");
                if (Intrinsics.areEqual(owner.contentType, "live")) {
                    SharedPreferences sharedPreferences = PrefsHolder.prefs;
                    // The second filterStreams argument is true only for live content at item type
                    // 1, and missing prefs also count as type 1; for example, live content at type
                    // 3 passes false. The third argument is always false here.
                    if ((sharedPreferences == null ? flag : sharedPreferences.getInt("liveItemType", flag)) == flag) {
                        owner.filterStreams(searchText.toString(), true, false);
                    } else {
                        owner.filterStreams(searchText.toString(), false, false);
                    }
                } else {
                    owner.filterStreams(searchText.toString(), false, false);
                }
                break;
            default:
                StreamFragment owner2 = this.owner;
                CharSequence searchText2 = text;
                Intrinsics.checkNotNullParameter(owner2, "this$0");
                Intrinsics.checkNotNullParameter(searchText2, "$s");
                StreamCategoryAdapter categoryAdapter = owner2.categoryAdapter;
                if (categoryAdapter != null) {
                    java.util.Collection collection = owner2.categories;
                    // flag drops to 0 only when categories holds entries, so the category filter
                    // runs only when there is an adapter and a non-empty list; otherwise the run
                    // does nothing.
                    if (collection != null && !collection.isEmpty()) {
                        flag = 0;
                    }
                    if (flag == 0) {
                        categoryAdapter.getFilter().filter(searchText2.toString());
                        break;
                    }
                }
                break;
        }
    }

    public SearchRunnable(StreamFragment streamFragment, CharSequence charSequence, int i) {
        this.kind = i;
        this.owner = streamFragment;
        this.text = charSequence;
    }
}

/*
 * Observer for StreamFragment's lists. Kind 0 receives the category list and settles a selection;
 * any other kind receives the stream list and reloads it. Both write the list straight into the
 * fragment and hide its progress bar.
 */
package app.ui;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import androidx.lifecycle.Observer;

import com.velbevel.devplayer.models.CategoryModel;

import java.util.ArrayList;

public final class CategoryListObserver implements Observer<Object> {
    public final int kind;
    public final StreamFragment owner;

    @Override
    public final void onChanged(Object obj) {
        switch (kind) {
            case 0:
                StreamFragment owner = this.owner;
                ArrayList list = (ArrayList) obj;
                StreamFragment.Companion companion = StreamFragment.Companion;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                owner.categories = list;
                // A null or empty list leaves selectedCategory as it was and skips selectCategory.
                // An existing selection is kept when a new list arrives, even if that list no
                // longer contains it.
                if (list != null && !list.isEmpty()) {
                    // Default to the first category when none is selected yet
                    if (owner.selectedCategory == null) {
                        owner.selectedCategory = (CategoryModel) list.get(0);
                    }
                    owner.selectCategory(owner.selectedCategory);
                }
                owner.setupCategoryList();
                // Loading is set true only when categories arrived; for example, three entries
                // give true and an empty list gives false.
                owner.setLoading(!(list == null || list.isEmpty()));
                owner.getBinding().progressBar.setVisibility(View.GONE);
                break;
            default:
                StreamFragment owner2 = this.owner;
                ArrayList list2 = (ArrayList) obj;
                StreamFragment.Companion companion2 = StreamFragment.Companion;
                Intrinsics.checkNotNullParameter(owner2, "this$0");
                owner2.streams = list2;
                owner2.getBinding().progressBar.setVisibility(View.GONE);
                // streams is assigned first so that loadStreams works on the new list.
                owner2.loadStreams();
                break;
        }
    }

    public CategoryListObserver(StreamFragment streamFragment, int i) {
        this.kind = i;
        this.owner = streamFragment;
    }
}

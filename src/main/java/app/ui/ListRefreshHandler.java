/*
 * A swipe-to-refresh asks for confirmation through a refresh dialog that carries the fragment's
 * type. Each category list emission rebuilds the fragment's categories and its empty state.
 */
package app.ui;

import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.DialogHelper;

import com.velbevel.super4k.R;

import java.util.ArrayList;

/**
 * Serves CategoryRowsFragment both as the swipe-to-refresh listener and as the observer of its
 * category list.
 */
public final class ListRefreshHandler implements SwipeRefreshLayout.OnRefreshListener, Observer<Object> {
    public final CategoryRowsFragment owner;

    @Override
    public final void onRefresh() {
        CategoryRowsFragment owner = this.owner;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        Context context = owner.getContext();
        if (context != null) {
            // Without an attached context no dialog appears and the swipe does nothing more here.
            DialogHelper.showRefreshDialog(context, owner.type, new RefreshListener(owner));
        }
    }

    @Override
    public final void onChanged(Object obj) {
        CategoryRowsFragment owner = this.owner;
        ArrayList list = (ArrayList) obj;
        Intrinsics.checkNotNullParameter(owner, "this$0");
        View view = owner.findCachedView(R.id.include_progress_bar);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
        // A new list is built on each emission so the fragment never shares the emitted ArrayList;
        // a null emission leaves zero categories.
        owner.categories = new ArrayList();
        if (list != null) {
            owner.categories.addAll(list);
        }
        // updateEmptyState runs after categories is replaced, so it sees the new count.
        owner.updateEmptyState();
    }

    public ListRefreshHandler(CategoryRowsFragment categoryRowsFragment, int i) {
        this.owner = categoryRowsFragment;
    }
}

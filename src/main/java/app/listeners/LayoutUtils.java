/*
 * Installs a new LinearLayoutManager on the given RecyclerView, built from the view's own context
 * with the caller's orientation and reverse flag, replacing any previous manager.
 */
package app.listeners;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class LayoutUtils {

    public static void setLinearLayoutManager(
            int orientation,
            boolean reverseLayout,
            RecyclerView recyclerView
    ) {

        recyclerView.setLayoutManager(
                new LinearLayoutManager(
                        recyclerView.getContext(), orientation,
                        reverseLayout
                )
        );
    }
}

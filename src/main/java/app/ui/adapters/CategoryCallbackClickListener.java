/*
 * A click on a playlist category row is forwarded to the adapter's category listener with that
 * row's model. The constructor's type picks a case, but both branches do the same thing, so every
 * value gives the same result.
 */
package app.ui.adapters;

import android.view.View;

import com.velbevel.devplayer.models.CategoryModel;

public final class CategoryCallbackClickListener implements View.OnClickListener {
    // Selects which click action this listener performs
    public final int type;
    public final PlaylistCategoryAdapter adapter;
    public final CategoryModel model;

    /**
     * i is stored as type; any value other than 0 takes the default branch.
     */
    public CategoryCallbackClickListener(PlaylistCategoryAdapter playlistCategoryAdapter, CategoryModel categoryModel, int i) {
        this.type = i;
        this.adapter = playlistCategoryAdapter;
        this.model = categoryModel;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                PlaylistCategoryAdapter adapter = this.adapter;
                CategoryModel model = this.model;
                PlaylistCategoryAdapter.OnCategoryClickListener onCategoryClickListener = adapter.listener;
                // The adapter's listener may be unset; in that case the click is ignored rather
                // than throwing.
                if (onCategoryClickListener != null) {
                    onCategoryClickListener.onCategoryClick(model);
                    return;
                }
                return;
            }
            default: {
                PlaylistCategoryAdapter adapter = this.adapter;
                CategoryModel model = this.model;
                PlaylistCategoryAdapter.OnCategoryClickListener onCategoryClickListener = adapter.listener;
                if (onCategoryClickListener != null) {
                    onCategoryClickListener.onCategoryClick(model);
                    return;
                }
                return;
            }
        }
    }
}

/*
 * A click on a category list row is passed to the adapter's listener with that row's
 * CategoryModel. type picks a branch, but both branches behave the same.
 */
package app.ui.adapters;

import android.view.View;

import com.velbevel.devplayer.models.CategoryModel;

public final class CategoryClickListener implements View.OnClickListener {
    // Selects which click action this listener performs
    public final int type;
    public final CategoryListAdapter adapter;
    public final CategoryModel model;

    /**
     * The model is fixed at construction, so a row bound to a different category needs a new
     * listener.
     */
    public CategoryClickListener(CategoryListAdapter categoryListAdapter, CategoryModel categoryModel, int i) {
        this.type = i;
        this.adapter = categoryListAdapter;
        this.model = categoryModel;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                CategoryListAdapter adapter = this.adapter;
                CategoryModel it = this.model;
                // listener is used without a null check, so it must be set before any row is
                // clicked.
                adapter.listener.onCategoryClick(it);
                return;
            }
            default: {
                CategoryListAdapter adapter = this.adapter;
                CategoryModel it = this.model;
                adapter.listener.onCategoryClick(it);
                return;
            }
        }
    }
}

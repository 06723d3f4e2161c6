/*
 * Loads live-TV data for the live player as a Callable with two modes. With loadCategories true it
 * rebuilds the activity's category list from the database, keeping only categories that have live
 * streams, appending an 'UnCategories' entry and putting a 'FAVORITES' entry first when those have
 * streams. It then returns whether the list ended up non-empty. With false it picks the category
 * at selectedPosition, shows its name in the title and loads its streams, returning whether any
 * were found. The second mode reads the list that the first mode fills.
 */
package app.player;

import android.widget.TextView;

import app.query.DatabaseHelper2;

import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.devplayer.player.StreamLivePlayerActivity;
import com.velbevel.super4k.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Callable;

public final class LiveCategoryLoader implements Callable {
    public final boolean loadCategories;

    public final StreamLivePlayerActivity activity;

    public LiveCategoryLoader(boolean loadCategories, StreamLivePlayerActivity streamLivePlayerActivity) {
        this.loadCategories = loadCategories;
        this.activity = streamLivePlayerActivity;
    }

    @Override
    public final Object call() {
        if (this.loadCategories) {
            // Returns true when at least one category was loaded
            try {
                // A fresh list is installed before querying, so entries from an earlier load never
                // carry over.
                activity.categoryItems = new ArrayList<>();
                ArrayList<CategoryModel> categories = new DatabaseHelper2(activity).getCategories("live", "live", true);
                if (!categories.isEmpty()) {
                    Iterator<CategoryModel> iterator = categories.iterator();
                    while (iterator.hasNext()) {
                        CategoryModel category = iterator.next();
                        // A category is kept only if the database reports live streams for its id.
                        DatabaseHelper2 databaseHelper = new DatabaseHelper2(activity);
                        String categoryId = category.categoryId;
                        if (databaseHelper.hasStreams(categoryId, "live", "live")) {
                            ArrayList<CategoryModel> categoryList = activity.categoryItems;
                            if (categoryList == null) continue;
                            categoryList.add(category);
                        }
                    }
                }
                // The '-2' entry, labelled 'UnCategories', is added after the real categories, and
                // only when it has live streams.
                if (new DatabaseHelper2(activity).hasStreams("-2", "live", "live")) {
                    CategoryModel uncategorized = new CategoryModel();
                    uncategorized.categoryName = "UnCategories";
                    uncategorized.categoryId = "-2";
                    ArrayList<CategoryModel> categoryList = activity.categoryItems;
                    if (categoryList != null) {
                        categoryList.add(uncategorized);
                    }
                }
                // The '-3' entry is checked against the 'favourite' type and inserted at index 0.
                // For example, categories A and B plus both extras give FAVORITES, A, B,
                // UnCategories.
                if (new DatabaseHelper2(activity).hasStreams("-3", "favourite", "live")) {
                    CategoryModel favoriteCat = new CategoryModel();
                    favoriteCat.categoryName = "FAVORITES";
                    favoriteCat.categoryId = "-3";
                    ArrayList<CategoryModel> categoryList = activity.categoryItems;
                    if (categoryList != null) {
                        categoryList.add(0, favoriteCat);
                    }
                }
                if(activity.categoryItems == null) return false;
                boolean bl2 = activity.categoryItems.isEmpty();
                if (bl2) {
                    return false;
                }
                return true;
            }
            catch (Exception e) {
                // Any exception during loading yields false, the same result as finding no
                // categories.
                e.printStackTrace();
                return false;
            }
        }
        // Select the current category, show its name and load its streams
        ArrayList<CategoryModel> categoryList = activity.categoryItems;
        // selectedPosition must be a valid index here, because get throws for one out of range.
        activity.category = categoryList == null ? null : categoryList.get(activity.selectedPosition);
        TextView textView = (TextView)activity.findCachedViewById(R.id.tvTitle);
        if (textView != null) {
            CategoryModel currentCategory = activity.category;
            String categoryName = currentCategory == null ? null : currentCategory.categoryName;
            // A missing category or a missing name shows as an empty title.
            if (categoryName == null) {
                categoryName = "";
            }
            textView.setText(categoryName);
        }
        DatabaseHelper2 databaseHelper = new DatabaseHelper2(activity);
        CategoryModel currentCategory = activity.category;
        String categoryId = currentCategory == null ? null : currentCategory.categoryId;
        activity.streams = databaseHelper.loadStreams(categoryId, "live", "live");
        // True when the selected category has at least one stream.
        return true ^ activity.streams.isEmpty();
    }
}

/*
 * Routes clicks from several list and dialog screens through one listener. Its kind, fixed by the
 * constructor, picks a branch in onClick and the types that first, second and third are cast back
 * to. The category-row branches record the clicked category on their adapter and notify its
 * listener. A user row opens profile editing, and a parental row flips a category's lock in the
 * database and updates its icon. A category grid cell launches StreamActivity, and two dialog
 * branches store an agreement flag or report a sort choice before dismissing. Each instance holds
 * only the final references handed to its constructor.
 */
package app.ui.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.activities.ParentalControlActivity;
import com.velbevel.devplayer.activities.StreamActivity;
import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.devplayer.models.MultiUserDBModel;
import com.velbevel.super4k.R;

import app.core.AppUtils;
import app.core.CustomToast;
import app.callbacks.SortSelectionCallback;
import app.query.ParentalPasswordDb;
import app.query.PrefsHolder;

/**
 * Click listener for several screens. kind, set by the constructor, decides how first, second and
 * third are cast: 0 CategoryAdapter, 1 MultiUserAdapter, 2 parental lock toggle, 3
 * StreamCategoryAdapter, 4 CategoryRowAdapter, 5 agreement dialog, any other value the sort dialog.
 */
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Branch selector: values 0 to 5 have their own branches, and any other value falls to the
     * sort-dialog branch, which the sort constructor reaches with 6.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                CategoryAdapter.CategoryViewHolder holder = (CategoryAdapter.CategoryViewHolder) this.first;
                CategoryAdapter adapter = (CategoryAdapter) this.second;
                CategoryModel categoryModel = (CategoryModel) this.third;
                // Focus moves to the clicked row before the adapter state changes.
                holder.getContainerLayout().requestFocus();
                // selectedCategory and initialFocus are written before notifyDataSetChanged, so
                // rows rebound by that call see the new values.
                adapter.selectedCategory = categoryModel;
                adapter.initialFocus = true;
                adapter.clickListener.onCategoryClick(categoryModel);
                adapter.notifyDataSetChanged();
                return;
            }
            case 1: {
                MultiUserAdapter.UserViewHolder holder = (MultiUserAdapter.UserViewHolder) this.first;
                MultiUserAdapter adapter = (MultiUserAdapter) this.second;
                MultiUserDBModel model = (MultiUserDBModel) this.third;
                // Swipe is re-enabled on the row before the listener opens the profile editor for
                // this user.
                holder.swipeLayout.setSwipeEnabled(true);
                adapter.listener.editProfile(model);
                return;
            }
            case 2: {
                ParentalCategoryAdapter adapter = (ParentalCategoryAdapter) this.first;
                CategoryModel categoryModel = (CategoryModel) this.third;
                ParentalCategoryAdapter.ParentalCategoryHolder holder = (ParentalCategoryAdapter.ParentalCategoryHolder) this.second;
                Context context = adapter.context;
                // Only a ParentalControlActivity host gets its fromResult flag set; other contexts
                // skip it.
                if (context instanceof ParentalControlActivity) {
                    ((ParentalControlActivity) context).fromResult = true;
                }
                AppUtils.refresh();
                // Toggle the category's parental lock, then update its lock icon
                if (categoryModel.locked) {
                    // The model is marked unlocked first. Its row is then deleted from
                    // table_parental_control for this category and the current user.
                    categoryModel.locked = false;
                    ParentalPasswordDb parentalPasswordDb = adapter.settingsHelper;
                    String categoryId = categoryModel.categoryId;
                    SQLiteDatabase writableDatabase = parentalPasswordDb.getWritableDatabase();
                    // The open connection is kept on the helper, so the finally block closes it
                    // through that field.
                    parentalPasswordDb.database = writableDatabase;
                    try {
                        if (writableDatabase != null) {
                            try {
                                SharedPreferences preferences = PrefsHolder.prefs;
                                // "-1" is used when there are no shared preferences or no stored
                                // userId, so the delete then matches rows saved under userid "-1".
                                String userId = "-1";
                                if (preferences != null) {
                                    String storedUserId = preferences.getString("userId", "-1");
                                    if (storedUserId != null) {
                                        userId = storedUserId;
                                    }
                                }
                                writableDatabase.delete("table_parental_control", "category_id=? AND userid=?",
                                        new String[]{String.valueOf(categoryId), userId});
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } finally {
                        SQLiteDatabase database = parentalPasswordDb.database;
                        if (database != null) {
                            database.close();
                        }
                    }
                } else {
                    // Locking stores the category through the helper and only then marks the model
                    // locked. For example, an unlocked category becomes locked and gets the
                    // password icon below.
                    adapter.settingsHelper.saveCategory(categoryModel, false);
                    categoryModel.locked = true;
                }
                ImageView imageView = holder.lockIcon;
                // Holders without a lock icon keep the model change but skip the redraw.
                if (imageView == null) {
                    return;
                }
                int iconRes = R.drawable.ic_unlock;
                // Read after the toggle, so a locked category shows ic_password and an unlocked
                // one ic_unlock.
                if (categoryModel.locked) {
                    iconRes = R.drawable.ic_password;
                }
                imageView.setImageDrawable(ContextCompat.getDrawable(adapter.context, iconRes));
                return;
            }
            case 3: {
                StreamCategoryAdapter.CategoryViewHolder holder = (StreamCategoryAdapter.CategoryViewHolder) this.first;
                StreamCategoryAdapter adapter = (StreamCategoryAdapter) this.second;
                CategoryModel categoryModel = (CategoryModel) this.third;
                // Same flow as kind 0, applied to the stream category adapter, with focusPending
                // as its flag.
                holder.getOuterLayout().requestFocus();
                adapter.selectedCategory = categoryModel;
                adapter.focusPending = true;
                adapter.clickListener.onCategoryClick(categoryModel);
                adapter.notifyDataSetChanged();
                return;
            }
            case 4: {
                CategoryRowAdapter adapter = (CategoryRowAdapter) this.first;
                // The constructor stores its first CategoryModel in third and its second in
                // second. So 'it' gets the adapter's type, while categoryModel is the one sent as
                // the "model" extra.
                CategoryModel it = (CategoryModel) this.third;
                CategoryModel categoryModel = (CategoryModel) this.second;
                Intent intent = new Intent(adapter.context, StreamActivity.class);
                it.categoryType = adapter.type;
                intent.putExtra("model", categoryModel);
                adapter.context.startActivity(intent);
                return;
            }
            case 5: {
                CheckBox cbAccept = (CheckBox) this.first;
                Dialog dialog = (Dialog) this.second;
                Activity activity = (Activity) this.third;
                // With the box ticked, showAgreement is set to true and applied, each step skipped
                // if PrefsHolder has no editor, and then the dialog closes.
                if (cbAccept.isChecked()) {
                    SharedPreferences.Editor editor = PrefsHolder.editor;
                    if (editor != null) {
                        editor.putBoolean("showAgreement", true);
                    }
                    SharedPreferences.Editor editor2 = PrefsHolder.editor;
                    if (editor2 != null) {
                        editor2.apply();
                    }
                    dialog.dismiss();
                    return;
                }
                // Unticked, an error toast is shown for 3000 and the dialog stays open.
                String string = activity.getString(R.string.accept_terms_error);
                CustomToast.makeCustomToast(AppActivity.getAppContext(), string, 3000, 3).show();
                return;
            }
            default: {
                RadioGroup group = (RadioGroup) this.first;
                SortSelectionCallback sortingCallBack = (SortSelectionCallback) this.second;
                Dialog dialog = (Dialog) this.third;
                // Maps the checked button to a sort code: rb_atoz gives 1 and rb_ztoa gives 2. Any
                // other button, or none checked (-1), gives 0.
                int checkedRadioButtonId = group.getCheckedRadioButtonId();
                if (checkedRadioButtonId != R.id.rb_atoz) {
                    if (checkedRadioButtonId != R.id.rb_ztoa) {
                        sortingCallBack.onSortSelected(0);
                    } else {
                        sortingCallBack.onSortSelected(2);
                    }
                } else {
                    sortingCallBack.onSortSelected(1);
                }
                // The dialog is closed only after the callback has run.
                dialog.dismiss();
                return;
            }
        }
    }

    public ActionClickListener(RadioGroup radioGroup, SortSelectionCallback sortingCallback, Dialog dialog) {
        this.kind = 6;
        this.first = radioGroup;
        this.second = sortingCallback;
        this.third = dialog;
    }

    public ActionClickListener(CategoryAdapter.CategoryViewHolder categoryViewHolder, CategoryAdapter categoryAdapter, CategoryModel categoryModel) {
        this.kind = 0;
        this.first = categoryViewHolder;
        this.second = categoryAdapter;
        this.third = categoryModel;
    }

    public ActionClickListener(MultiUserAdapter.UserViewHolder userViewHolder, MultiUserAdapter multiUserAdapter, MultiUserDBModel multiUserDBModel) {
        this.kind = 1;
        this.first = userViewHolder;
        this.second = multiUserAdapter;
        this.third = multiUserDBModel;
    }

    /**
     * Arguments arrive as adapter, model, holder but are stored as first, third, second, matching
     * the casts in kind 2.
     */
    public ActionClickListener(ParentalCategoryAdapter parentalCategoryAdapter, CategoryModel categoryModel, ParentalCategoryAdapter.ParentalCategoryHolder parentalCategoryHolder) {
        this.kind = 2;
        this.first = parentalCategoryAdapter;
        this.third = categoryModel;
        this.second = parentalCategoryHolder;
    }

    public ActionClickListener(StreamCategoryAdapter.CategoryViewHolder categoryViewHolder, StreamCategoryAdapter streamCategoryAdapter, CategoryModel categoryModel) {
        this.kind = 3;
        this.first = categoryViewHolder;
        this.second = streamCategoryAdapter;
        this.third = categoryModel;
    }

    /**
     * The first model argument goes to third and the second to second; kind 4 reads them in this
     * order.
     */
    public ActionClickListener(CategoryRowAdapter categoryRowAdapter, CategoryModel categoryModel, CategoryModel categoryModel2) {
        this.kind = 4;
        this.first = categoryRowAdapter;
        this.third = categoryModel;
        this.second = categoryModel2;
    }
}

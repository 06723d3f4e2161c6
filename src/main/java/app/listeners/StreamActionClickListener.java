/*
 * Handles the stream screen's toolbar and menu clicks, running one of seven behaviors chosen by
 * the action code given at construction. Every branch works directly on the activity's public
 * fields and setup methods. Layout options are stored through the shared PrefsHolder editor under
 * isStreamSmallView and liveItemType. Writes are skipped when that editor is null, and reads fall
 * back to item type 1 when its prefs are null. The search toggle (5) and the search action
 * (default) both use the et_searchText field and the ivSearch icon.
 */
package app.listeners;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.core.AppUtils;
import app.core.DialogHelper;
import app.query.PrefsHolder;
import app.ui.adapters.CategoryAdapter;
import app.ui.adapters.ChannelListAdapter;
import app.ui.adapters.StreamAdapter;

import com.velbevel.devplayer.activities.StreamActivity;
import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.super4k.R;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.jvm.internal.Intrinsics;
import androidx.core.content.ContextCompat;

public final class StreamActionClickListener implements View.OnClickListener {

    public final StreamActivity activity;
    // 0 = categories, 1 = sort, 2 = back, 3 = small view, 4 = item type, 5 = search toggle, else = search
    public final int action;

    public StreamActionClickListener(StreamActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            // Does nothing when no categories are loaded; otherwise it opens the picker with the
            // current selection passed along, and a pick is forwarded to the activity's
            // selectCategory.
            case 0:
                StreamActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                Collection categories = activity.categories;
                if (categories == null || categories.isEmpty()) {
                    return;
                }

                ArrayList<CategoryModel> arrayList = activity.categories;
                Intrinsics.checkNotNull(arrayList);

                DialogHelper.showCategoryDialog(activity, arrayList, activity.selectedCategory, new CategoryAdapter.CategoryClickListener() {
                    @Override
                    public void onCategoryClick(CategoryModel category) {
                        StreamActionClickListener.this.activity.selectCategory(category);
                    }
                });
                return;

            // Opens the sort dialog for the current stream type, handing it a
            // StreamRefreshListener built on this activity as its callback.
            case 1:
                activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                DialogHelper.showSortDialog(activity, activity.streamType, new StreamRefreshListener(activity));

                return;
            case 2:
                activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Going back through the OnBackPressedDispatcher lets registered back callbacks
                // receive the event before the default handling.
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            case 3:
                activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Flips between small and normal view and stores the new value; apply() updates
                // the preferences in memory at once and writes them to disk in the background.
                activity.isSmallView = !activity.isSmallView;
                SharedPreferences.Editor editor = PrefsHolder.editor;
                if (editor != null) {
                    editor.putBoolean("isStreamSmallView", activity.isSmallView);
                }
                SharedPreferences.Editor editor2 = PrefsHolder.editor;
                if (editor2 != null) {
                    editor2.apply();
                }
                activity.updateSideMenuState();
                SharedPreferences sharedPreferences = PrefsHolder.prefs;
                // The grid is rebuilt only when the stored item type is not 1; with no prefs
                // available the type counts as 1 and no rebuild happens.
                if ((sharedPreferences != null ? sharedPreferences.getInt("liveItemType", 1) : 1) != 1) {
                    activity.setupGridLayout();
                }
                return;
            case 4:
                activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                SharedPreferences sharedPreferences2 = PrefsHolder.prefs;
                SharedPreferences.Editor editor3;
                int type;
                // cycles the item type 1 -> 2 -> 3 -> 1
                switch (sharedPreferences2 != null ? sharedPreferences2.getInt("liveItemType", 1) : 1) {
                    // Moving to types 2 and 3 turns list mode on, moving back to type 1 turns it
                    // off, and any unknown stored value resets to type 1.
                    case 1:
                        activity.isListMode = true;
                        type = 2;
                        break;
                    case 2:
                        activity.isListMode = true;
                        type = 3;
                        break;
                    case 3:
                        activity.isListMode = false;
                        type = 1;
                        break;
                    default:
                        activity.isListMode = false;
                        type = 1;
                        break;
                }

                // Nothing is stored when the shared editor is null.
                editor3 = PrefsHolder.editor;
                if (editor3 != null) {
                    editor3.putInt("liveItemType", type);
                }

                SharedPreferences.Editor editor4 = PrefsHolder.editor;
                if (editor4 != null) {
                    editor4.apply();
                }

                // Both adapter references are cleared before the layout is set up for the new
                // type, so the null checks below only find an adapter if setupGridLayout created
                // one.
                activity.listAdapter = null;
                activity.gridAdapter = null;

                activity.setupGridLayout();

                // For live streams the type is read back; apply() has already put the new value in
                // memory, so a read from the same preferences returns it. Type 1 resets the grid
                // adapter's filter with an empty query.
                if (Intrinsics.areEqual(activity.streamType, "live")) {
                    SharedPreferences preference = PrefsHolder.prefs;
                    int itemType = (preference != null) ? preference.getInt("liveItemType", 1) : 1;
                    if (itemType == 1) {
                        ChannelListAdapter channelListAdapter = activity.gridAdapter;
                        if (channelListAdapter == null) {
                            activity.setupViewTypeToggle();
                            activity.setupStreamAdapter();
                            return;
                        }

                        channelListAdapter.getFilter().filter("");
                        activity.setupViewTypeToggle();
                        activity.setupStreamAdapter();
                        return;
                    }
                }

                // All other cases reset the list adapter's filter instead, if one exists; every
                // path ends by calling setupViewTypeToggle and then setupStreamAdapter.
                StreamAdapter streamAdapter = activity.listAdapter;
                if (streamAdapter != null) {
                    streamAdapter.getFilter().filter("");
                }

                activity.setupViewTypeToggle();
                activity.setupStreamAdapter();
                return;
            case 5:
                activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // When the search bar is open (isSearchOpen), this branch closes it.
                if (activity.isSearchOpen) {
                    // When closing, the flag becomes false, the keyboard is hidden from the
                    // clicked view, the search bar is hidden and the filter is reset with an empty
                    // query.
                    activity.isSearchOpen = !activity.isSearchOpen;
                    AppUtils.hideKeyboard(activity, view);

                    RelativeLayout layout = (RelativeLayout) activity.findViewCached(R.id.rl_search_appbar);
                    if (layout != null) {
                        layout.setVisibility(View.GONE);
                    }

                    activity.filterStreams("");
                    // Focus returns to the search icon; requestFocusFromTouch also takes focus in
                    // touch mode, where plain requestFocus can fail for views not focusable in
                    // touch mode.
                    ImageView imageView = (ImageView) activity.findViewCached(R.id.ivSearch);
                    if (imageView != null) {
                        imageView.requestFocus();
                    }

                    ImageView imageView2 = (ImageView) activity.findViewCached(R.id.ivSearch);
                    if (imageView2 != null) {
                        imageView2.requestFocusFromTouch();
                    }
                    ImageView imageView3 = (ImageView) activity.findViewCached(R.id.ivSearch);
                    if (imageView3 != null) {
                        imageView3.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_search));
                    }
                    return;
                }

                // When opening, the filter is cleared only if old text remains. The field is then
                // emptied, the icon turns into a cancel icon and the search bar is shown.
                activity.isSearchOpen = !activity.isSearchOpen;
                boolean hasText = ((EditText) activity.findViewCached(R.id.et_searchText)).getText().toString().length() > 0;
                if (hasText) {
                    activity.filterStreams("");
                }

                EditText editText = (EditText) activity.findViewCached(R.id.et_searchText);
                if (editText != null) {
                    editText.setText("");
                }

                ImageView ivClose = (ImageView) activity.findViewCached(R.id.ivSearch);
                if (ivClose != null) {
                    ivClose.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_cancel));
                }

                RelativeLayout layout2 = (RelativeLayout) activity.findViewCached(R.id.rl_search_appbar);
                if (layout2 != null) {
                    layout2.setVisibility(View.VISIBLE);
                }

                // The field is made focusable and focused, and the icon's next-focus-down target
                // is set to the field so a D-pad down press from the icon reaches it.
                EditText focusableSearchText = (EditText) activity.findViewCached(R.id.et_searchText);
                if (focusableSearchText != null) {
                    focusableSearchText.setFocusable(true);
                }

                EditText focusedSearchText = (EditText) activity.findViewCached(R.id.et_searchText);
                if (focusedSearchText != null) {
                    focusedSearchText.requestFocus();
                }

                ImageView imageViewSearch = (ImageView) activity.findViewCached(R.id.ivSearch);
                if (imageViewSearch != null) {
                    imageViewSearch.setNextFocusDownId(R.id.et_searchText);
                }

                EditText touchedSearchText = (EditText) activity.findViewCached(R.id.et_searchText);
                if (touchedSearchText != null) touchedSearchText.requestFocusFromTouch();
                return;
            // Any other action code applies the current contents of the search field as the stream
            // filter.
            default:
                activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                EditText editTextStream = (EditText) activity.findViewCached(R.id.et_searchText);
                activity.filterStreams(String.valueOf(editTextStream != null ? editTextStream.getText() : null));
                return;
        }
    }
}

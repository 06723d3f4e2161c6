/*
 * Handles StreamFragment click actions, one of eight chosen by the kind fixed at construction:
 * category picker, sort dialog, back, small-view toggle, navigation drawer, item-layout cycling,
 * search bar open or close, and applying the typed search text. Each branch reads and writes the
 * owning fragment's fields directly, so categories, selectedCategory, isSmallView, isGridMode,
 * loaded and the two adapters act as plain shared state between this listener and the fragment.
 * Layout choices are saved through PrefsHolder.editor and read back from PrefsHolder.prefs under
 * "liveItemType" and "isStreamSmallView". When prefs is null, the item type counts as 1.
 */
package app.ui;

import androidx.appcompat.content.res.AppCompatResources;
import kotlin.jvm.internal.Intrinsics;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.core.AppUtils;
import app.core.DialogHelper;
import app.query.PrefsHolder;

import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.super4k.R;

import java.util.ArrayList;

import app.ui.adapters.ChannelListAdapter;
import app.ui.adapters.StreamAdapter;

public final class ActionClickListener implements android.view.View.OnClickListener {
    /**
     * Selects the onClick branch: 0 category dialog, 1 sort dialog, 2 back, 3 small-view toggle, 4
     * drawer, 5 layout cycle, 6 search bar toggle; any other value applies the current search
     * text.
     */
    public final int kind;
    /**
     * Fragment whose state every branch reads and changes; it is held for the listener's whole
     * lifetime.
     */
    public final StreamFragment owner;

    /**
     * Only kind 6 uses the clicked view, and only to hide the soft keyboard from it.
     */
    @Override
    public final void onClick(android.view.View view) {
        int action = this.kind;
        int flag = 0;
        android.text.Editable editable = null;
        switch (action) {
            case 0: {
                StreamFragment owner = this.owner;
                StreamFragment.Companion companion = StreamFragment.Companion;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                androidx.fragment.app.FragmentActivity activity = owner.getActivity();
                if (activity != null) {
                    java.util.Collection collection = owner.categories;
                    // The picker opens only when categories holds at least one entry; a null or
                    // empty list, or a detached fragment with no activity, makes the click do
                    // nothing.
                    if ((collection == null || collection.isEmpty() ? 1 : flag) == 0) {
                        ArrayList<CategoryModel> categoryList = owner.categories;
                        Intrinsics.checkNotNull(categoryList);
                        // Passes the current selection along with a CategorySelectListener bound
                        // to this same fragment.
                        DialogHelper.showCategoryDialog(activity, categoryList, owner.selectedCategory, new CategorySelectListener(owner));
                    }
                }
                break;
            }
            case 1: {
                StreamFragment owner = this.owner;
                StreamFragment.Companion companion = StreamFragment.Companion;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                android.content.Context context = owner.getContext();
                if (context != null) {
                    // contentType is handed to the dialog together with a HandlerRefreshCallback
                    // bound to the same fragment; with no context nothing is shown.
                    DialogHelper.showSortDialog(context, owner.contentType, new HandlerRefreshCallback(owner));
                }
                break;
            }
            case 2: {
                StreamFragment streamFragment = this.owner;
                StreamFragment.Companion companion = StreamFragment.Companion;
                Intrinsics.checkNotNullParameter(streamFragment, "this$0");
                androidx.activity.ComponentActivity activity2 = streamFragment.getActivity();
                if (activity2 != null) {
                    // Delegates to the activity's back handling; a detached fragment ignores the
                    // click.
                    activity2.onBackPressed();
                }
                break;
            }
            case 3: {
                StreamFragment owner2 = this.owner;
                StreamFragment.Companion companion2 = StreamFragment.Companion;
                Intrinsics.checkNotNullParameter(owner2, "this$0");
                // The flag is flipped first so that the saved value and the icon update both see
                // the new state.
                owner2.isSmallView = !owner2.isSmallView;
                // Each editor access is null-checked separately; if PrefsHolder has no editor the
                // toggle still applies in memory but is not saved.
                android.content.SharedPreferences.Editor editor = PrefsHolder.editor;
                if (editor != null) {
                    editor.putBoolean("isStreamSmallView", owner2.isSmallView);
                }
                android.content.SharedPreferences.Editor editor2 = PrefsHolder.editor;
                if (editor2 != null) {
                    editor2.apply();
                }
                owner2.updateMenuIcon();
                android.content.SharedPreferences sharedPreferences = PrefsHolder.prefs;
                // Only a non-default item type gets a new layout manager; at type 1, or with no
                // prefs, only the icon is refreshed here.
                if ((sharedPreferences == null ? 1 : sharedPreferences.getInt("liveItemType", 1)) != 1) {
                    owner2.setupLayoutManager();
                }
                break;
            }
            case 4: {
                androidx.fragment.app.Fragment fragment = this.owner;
                StreamFragment.Companion companion3 = StreamFragment.Companion;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                androidx.fragment.app.FragmentActivity activity3 = fragment.getActivity();
                // The drawer is taken from DashboardActivity, so a host activity of any other type
                // ignores this click.
                if (activity3 != null && (activity3 instanceof com.velbevel.devplayer.activities.DashboardActivity)) {
                    com.velbevel.devplayer.activities.DashboardActivity dashboardActivity = (com.velbevel.devplayer.activities.DashboardActivity) activity3;
                    androidx.drawerlayout.widget.DrawerLayout drawerLayout = (androidx.drawerlayout.widget.DrawerLayout) dashboardActivity.findViewCached(R.id.drawer);
                    if (drawerLayout != null) {
                        // 8388611 is Gravity.START, so the drawer opens from the layout's start
                        // edge.
                        drawerLayout.openDrawer(8388611);
                    }
                    androidx.drawerlayout.widget.DrawerLayout drawerLayout2 = (androidx.drawerlayout.widget.DrawerLayout) dashboardActivity.findViewCached(R.id.drawer);
                    if (drawerLayout2 != null) {
                        drawerLayout2.setFocusable(true);
                    }
                    // Focus is then moved onto the open drawer, first normally and then from touch
                    // mode, so input goes to it rather than to the list behind it.
                    androidx.drawerlayout.widget.DrawerLayout drawerLayout3 = (androidx.drawerlayout.widget.DrawerLayout) dashboardActivity.findViewCached(R.id.drawer);
                    if (drawerLayout3 != null) {
                        drawerLayout3.requestFocus();
                    }
                    androidx.drawerlayout.widget.DrawerLayout drawerLayout4 = (androidx.drawerlayout.widget.DrawerLayout) dashboardActivity.findViewCached(R.id.drawer);
                    if (drawerLayout4 != null) {
                        drawerLayout4.requestFocusFromTouch();
                    }
                }
                break;
            }
            case 5: {
                StreamFragment owner3 = this.owner;
                StreamFragment.Companion companion4 = StreamFragment.Companion;
                Intrinsics.checkNotNullParameter(owner3, "this$0");
                android.content.SharedPreferences sharedPreferences2 = PrefsHolder.prefs;
                // Fallback used when the type is read again after saving and prefs is missing.
                int currentType = 1;
                // Cycle the live item layout type: 1 -> 2, 2 -> 3, anything else -> 1
                int nextItemType = 3;
                int itemType = sharedPreferences2 == null ? 1 : sharedPreferences2.getInt("liveItemType", 1);
                if (itemType != 1) {
                    if (itemType != 2) {
                        if (itemType != 3) {
                            owner3.isGridMode = false;
                        } else {
                            owner3.isGridMode = false;
                        }
                        nextItemType = 1;
                    } else {
                        owner3.isGridMode = true;
                    }
                } else {
                    // Types 1 and 2 both turn grid mode on on their way to 2 and 3. From 3, or
                    // from any unknown value, grid mode is turned off and the cycle restarts at 1.
                    // For example, a stored 2 keeps grid on and writes 3.
                    owner3.isGridMode = true;
                    nextItemType = 2;
                }
                android.content.SharedPreferences.Editor editor3 = PrefsHolder.editor;
                if (editor3 != null) {
                    editor3.putInt("liveItemType", nextItemType);
                }
                android.content.SharedPreferences.Editor editor4 = PrefsHolder.editor;
                if (editor4 != null) {
                    editor4.apply();
                }
                // Both adapters are cleared before setupLayoutManager runs, so any adapter found
                // afterwards is not one left over from the previous layout.
                owner3.streamAdapter = null;
                owner3.gridAdapter = null;
                owner3.setupLayoutManager();
                // Live content at type 1 uses the grid adapter, and everything else falls through
                // to the stream adapter below. The type is read back from prefs rather than taken
                // from nextItemType, so with prefs missing it counts as 1.
                if (Intrinsics.areEqual(owner3.contentType, "live")) {
                    android.content.SharedPreferences sharedPreferences3 = PrefsHolder.prefs;
                    if (sharedPreferences3 != null) {
                        currentType = sharedPreferences3.getInt("liveItemType", 1);
                    }
                    if (currentType == 1) {
                        ChannelListAdapter gridAdapter = owner3.gridAdapter;
                        if (gridAdapter == null) {
                            owner3.setupViewTypeToggle();
                            owner3.loadStreams();
                            break;
                        } else {
                            // The empty filter resets any earlier search so that the full list is
                            // shown in the new layout.
                            gridAdapter.getFilter().filter("");
                            owner3.setupViewTypeToggle();
                            owner3.loadStreams();
                            break;
                        }
                    }
                }
                // For non-live content, or live content at type 2 or 3, the stream adapter's
                // filter is cleared instead; both paths end with setupViewTypeToggle and then
                // loadStreams.
                StreamAdapter streamAdapter = owner3.streamAdapter;
                if (streamAdapter != null) {
                    streamAdapter.getFilter().filter("");
                }
                owner3.setupViewTypeToggle();
                owner3.loadStreams();
                break;
            }
            case 6: {
                StreamFragment owner4 = this.owner;
                StreamFragment.Companion companion5 = StreamFragment.Companion;
                Intrinsics.checkNotNullParameter(owner4, "this$0");
                // loaded tracks whether the search bar is open: true means this click closes it,
                // false means it opens it, and each branch flips the flag first.
                if (owner4.loaded) {
                    owner4.loaded = !owner4.loaded;
                    // Closing hides the keyboard and the bar, and resets the query to empty so the
                    // full list returns. Focus then goes back to the search icon, which gets its
                    // search drawable again.
                    AppUtils.hideKeyboard(owner4.getContext(), view);
                    RelativeLayout relativeLayout = (RelativeLayout) owner4.getBinding().appBar.findViewById(R.id.rl_search_appbar);
                    if (relativeLayout != null) {
                        relativeLayout.setVisibility(View.GONE);
                    }
                    owner4.onSearchQueryChanged("");
                    ImageView imageView = (ImageView) owner4.getBinding().appBar.findViewById(R.id.ivSearch);
                    if (imageView != null) {
                        imageView.requestFocus();
                    }
                    ImageView imageView2 = (ImageView) owner4.getBinding().appBar.findViewById(R.id.ivSearch);
                    if (imageView2 != null) {
                        imageView2.requestFocusFromTouch();
                    }
                    Context context2 = owner4.getContext();
                    if (context2 != null) {
                        ImageView imageView3 = (ImageView) owner4.getBinding().appBar.findViewById(R.id.ivSearch);
                        if (imageView3 != null) {
                            imageView3.setImageDrawable(AppCompatResources.getDrawable(context2, R.drawable.ic_search));
                        }
                    }
                } else {
                    owner4.loaded = !owner4.loaded;
                    // Opening re-queries with empty text only when the field still held text, so
                    // an already empty field does not trigger an extra filter pass before it is
                    // cleared.
                    if (((EditText) owner4.getBinding().appBar.findViewById(R.id.et_searchText)).getText().toString().length() > 0) {
                        owner4.onSearchQueryChanged("");
                    }
                    EditText editText = (EditText) owner4.getBinding().appBar.findViewById(R.id.et_searchText);
                    if (editText != null) {
                        editText.setText("");
                    }
                    Context context3 = owner4.getContext();
                    if (context3 != null) {
                        ImageView imageView4 = (ImageView) owner4.getBinding().appBar.findViewById(R.id.ivSearch);
                        if (imageView4 != null) {
                            // The icon shows the cancel drawable while the bar is open.
                            imageView4.setImageDrawable(AppCompatResources.getDrawable(context3, R.drawable.ic_cancel));
                        }
                    }
                    RelativeLayout relativeLayout2 = (RelativeLayout) owner4.getBinding().appBar.findViewById(R.id.rl_search_appbar);
                    if (relativeLayout2 != null) {
                        relativeLayout2.setVisibility(View.VISIBLE);
                    }
                    EditText editText2 = (EditText) owner4.getBinding().appBar.findViewById(R.id.et_searchText);
                    if (editText2 != null) {
                        editText2.setFocusable(true);
                    }
                    EditText editText3 = (EditText) owner4.getBinding().appBar.findViewById(R.id.et_searchText);
                    if (editText3 != null) {
                        editText3.requestFocus();
                    }
                    ImageView imageView5 = (ImageView) owner4.getBinding().appBar.findViewById(R.id.ivSearch);
                    if (imageView5 != null) {
                        // Pressing down from the icon moves focus into the text field.
                        imageView5.setNextFocusDownId(R.id.et_searchText);
                    }
                    EditText editText4 = (EditText) owner4.getBinding().appBar.findViewById(R.id.et_searchText);
                    if (editText4 != null) {
                        editText4.requestFocusFromTouch();
                    }
                }
                break;
            }
            default: {
                StreamFragment owner5 = this.owner;
                StreamFragment.Companion companion6 = StreamFragment.Companion;
                Intrinsics.checkNotNullParameter(owner5, "this$0");
                EditText editText5 = (EditText) owner5.getBinding().appBar.findViewById(R.id.et_searchText);
                // Applies whatever is currently typed without changing the bar's visibility or
                // loaded.
                owner5.onSearchQueryChanged(String.valueOf(editText5 != null ? editText5.getText() : editable));
                break;
            }
        }
    }

    public ActionClickListener(StreamFragment streamFragment, int i) {
        // All kinds share the same owner; the switch has only a default branch, so kind has no
        // effect during construction.
        this.kind = i;
        switch (i) {
            default:
                this.owner = streamFragment;
                return;
        }
    }
}

/*
 * Routes several unrelated Android callbacks through one class: each constructor stores its target
 * in first and fixes kind, and every callback method switches on kind and casts first back to the
 * matching screen. onActivityResult serves kinds 0 and 1, onRefresh serves kinds 2 and 6,
 * onChanged serves kinds 3 and 4, and onSelectedFilePaths always treats first as an
 * ImportVpnActivity. Callers must register an instance only for the interface that matches its
 * constructor, because any other pairing ends in a default branch whose cast throws
 * ClassCastException.
 */
package app.listeners;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.velbevel.devplayer.activities.MultiUserActivity;
import com.velbevel.devplayer.activities.RecordingActivity;
import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.devplayer.player.StreamLivePlayerActivity;
import com.velbevel.devplayer.vpn.activties.ImportVpnActivity;
import com.velbevel.super4k.R;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.SlideInBottomAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.SlideInLeftAnimationAdapter;
import jp.wasabeef.recyclerview.adapters.SlideInRightAnimationAdapter;
import app.ui.HomeFragment;
import app.query.PrefsHolder;
import app.ui.EpgFragment;
import app.ui.ParentalCategoryFragment;
import app.ui.adapters.CategoryListAdapter;
import app.ui.adapters.ParentalCategoryAdapter;
import app.ui.adapters.StreamAdapter;
import app.ui.adapters.ChannelListAdapter;
import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;
import app.session.PlaybackSession;
import com.github.angads25.filepicker.controller.DialogSelectionListener;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;

public final class ActivityCallback implements ActivityResultCallback, SwipeRefreshLayout.OnRefreshListener, Observer,
        DialogSelectionListener {
    /**
     * Chosen by the constructor and never changed: 0 MultiUserActivity, 1 RecordingActivity, 2
     * EpgFragment, 3 ParentalCategoryFragment, 4 StreamLivePlayerActivity, 5 ImportVpnActivity, 6
     * HomeFragment, 7 FilePickerDialog.
     */
    public final int kind;
    /**
     * Holds the constructor argument as a plain Object; each callback casts it to the type implied
     * by kind.
     */
    public final Object first;

    public ActivityCallback(MultiUserActivity instance) {
        kind = 0;
        this.first = instance;
    }

    public ActivityCallback(RecordingActivity instance) {
        kind = 1;
        this.first = instance;
    }

    public ActivityCallback(EpgFragment instance) {
        kind = 2;
        this.first = instance;
    }

    public ActivityCallback(ParentalCategoryFragment instance) {
        kind = 3;
        this.first = instance;
    }

    public ActivityCallback(StreamLivePlayerActivity instance) {
        kind = 4;
        this.first = instance;
    }

    public ActivityCallback(ImportVpnActivity instance) {
        kind = 5;
        this.first = instance;
    }

    public ActivityCallback(HomeFragment instance) {
        kind = 6;
        this.first = instance;
    }

    /**
     * Kind 7 has no case of its own in any switch below, so it only ever reaches default branches.
     */
    public ActivityCallback(com.github.angads25.filepicker.view.FilePickerDialog instance) {
        kind = 7;
        this.first = instance;
    }

    /**
     * File picker callback: does not check kind, so it works only when first is an
     * ImportVpnActivity, and it reads array[0], so an empty selection throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public void onSelectedFilePaths(String[] array) {
        ImportVpnActivity activity = (ImportVpnActivity) this.first;
        String path = array[0];
        TextView view = (TextView) activity.findViewCached(R.id.tvPath);
        if (view != null) {
            // A null or empty path clears the field rather than showing "null".
            view.setText(path == null || path.length() == 0 ? "" : path);
        }
    }

    /**
     * Result of a launched activity: kind 0 reloads the profile list, and every other kind is cast
     * to RecordingActivity and reloads its files, so only kinds 0 and 1 fit here.
     */
    @Override
    public void onActivityResult(Object o) {
        switch (kind) {
            case 0: {
                MultiUserActivity activity = (MultiUserActivity) this.first;
                ActivityResult result = (ActivityResult) o;
                // For any other result nothing is reloaded.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    activity.loadProfiles();
                }
                return;
            }
            default: {
                // Reached by kind 1 and by any other non-zero kind; only kind 1 passes this cast.
                RecordingActivity activity = (RecordingActivity) this.first;
                ActivityResult result = (ActivityResult) o;
                if (result.getResultCode() == Activity.RESULT_OK) {
                    activity.loadFiles();
                }
                return;
            }
        }
    }

    /**
     * Swipe-to-refresh callback; kind 6 reloads the home screen's data through refreshData.
     */
    @Override
    public void onRefresh() {
        // Any kind other than 2 is treated as a HomeFragment.
        switch (kind) {
            case 2: {
                // Nothing is refreshed for this fragment
                EpgFragment fragment = (EpgFragment) this.first;
                return;
            }
            default: {
                HomeFragment fragment = (HomeFragment) this.first;
                fragment.refreshData();
                return;
            }
        }
    }

    /**
     * LiveData observer: kind 3 receives the parental-control category list, and any other kind is
     * cast to StreamLivePlayerActivity and receives its stream list.
     */
    @Override
    public void onChanged(Object o) {
        switch (kind) {
            case 3: {
                ParentalCategoryFragment fragment = (ParentalCategoryFragment) this.first;
                // The categories are stored before the getActivity() check, so they are kept even when the
                // views are not updated.
                fragment.categories = (ArrayList) o;
                if (fragment.getActivity() != null) {
                    View progressBar = fragment.findCachedViewById(R.id.include_progress_bar);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    Collection categories = fragment.categories;
                    // A null or empty list takes the else branch, which shows the no-data layout
                    // and hides the list.
                    if (categories != null && !categories.isEmpty()) {
                        View noDataLayout = fragment.findCachedViewById(R.id.includeNoDataLayout);
                        if (noDataLayout != null) {
                            noDataLayout.setVisibility(View.GONE);
                        }
                        RecyclerView listView = (RecyclerView) fragment.findCachedViewById(R.id.recyclerView);
                        if (listView != null) {
                            listView.setVisibility(View.VISIBLE);
                        }
                        ArrayList<CategoryModel> categoryList = fragment.categories;
                        Objects.requireNonNull(categoryList);
                        Context context = fragment.requireContext();
                        String categoryType = fragment.categoryType;
                        // A fresh adapter is built on every change, replacing whatever the
                        // fragment held before.
                        fragment.adapter = new ParentalCategoryAdapter(categoryList, context, categoryType);
                        RecyclerView recyclerView = (RecyclerView) fragment.findCachedViewById(R.id.recyclerView);
                        ParentalCategoryAdapter adapter = fragment.adapter;
                        Objects.requireNonNull(adapter);
                        // Tension 1.0 gives items a slight overshoot as they slide up into place.
                        OvershootInterpolator interpolator = new OvershootInterpolator(1.0F);
                        SlideInUpAnimator animator = new SlideInUpAnimator(interpolator);
                        if (recyclerView != null) {
                            recyclerView.setItemAnimator(animator);
                        }
                        // Adapter type check; its result is not used
                        if (!((Object) adapter instanceof StreamAdapter) && !((Object) adapter instanceof CategoryListAdapter)) {
                            boolean isStreamGrid = (Object) adapter instanceof ChannelListAdapter;
                        }
                        // The animation name comes from the "moviecatanimation" key, falling back
                        // to "SlideInBottom" when the key is absent; a null prefs holder or a
                        // stored null becomes "", which reaches the default case.
                        SharedPreferences preferences = PrefsHolder.prefs;
                        String animation;
                        if (preferences == null
                                || (animation = preferences.getString("moviecatanimation", "SlideInBottom")) == null) {
                            animation = "";
                        }
                        AnimationAdapter animationAdapter;
                        // Example: "SlideInRight" builds a SlideInRightAnimationAdapter around the
                        // category adapter, gives it 1000 ms, and wraps it in a
                        // ScaleInAnimationAdapter, so each item slides and scales in together.
                        switch (animation) {
                            case "SlideInBottom":
                                animationAdapter = new SlideInBottomAnimationAdapter(adapter);
                                break;
                            case "SlideInRight":
                                animationAdapter = new SlideInRightAnimationAdapter(adapter);
                                break;
                            case "SlideInLeft":
                                animationAdapter = new SlideInLeftAnimationAdapter(adapter);
                                break;
                            default:
                                if (recyclerView != null) {
                                    recyclerView.setAdapter(adapter);
                                }
                                // Returns before the duration and ScaleInAnimationAdapter steps, so an
                                // unknown animation name uses the plain adapter.
                                return;
                        }
                        animationAdapter.setDuration(1000);
                        // false makes items animate every time they are bound while scrolling, not
                        // only on their first appearance.
                        animationAdapter.setFirstOnly(false);
                        // Without a RecyclerView the animation adapter is built but never
                        // attached.
                        if (recyclerView == null) {
                            return;
                        }
                        recyclerView.setAdapter(new ScaleInAnimationAdapter(animationAdapter));
                    } else {
                        View noDataLayout = fragment.findCachedViewById(R.id.includeNoDataLayout);
                        if (noDataLayout != null) {
                            noDataLayout.setVisibility(View.VISIBLE);
                        }
                        RecyclerView listView = (RecyclerView) fragment.findCachedViewById(R.id.recyclerView);
                        if (listView != null) {
                            listView.setVisibility(View.GONE);
                        }
                    }
                }
                return;
            }
            // Reached by kind 4; any other kind fails this cast.
            default: {
                StreamLivePlayerActivity activity = (StreamLivePlayerActivity) this.first;
                ArrayList list = (ArrayList) o;
                // A null or empty list is replaced by a one-item list holding the current stream;
                // requireNonNull throws NullPointerException if no current stream is set at that
                // point.
                if (list == null || list.isEmpty()) {
                    ArrayList streams = activity.streams = new ArrayList<>();
                    StreamDataModel current = activity.currentStream;
                    Objects.requireNonNull(current);
                    streams.add(current);
                } else {
                    activity.streams = list;
                }
                // Stores the current stream id in the shared PlaybackSession singleton, and
                // selects that channel only when the stream reports itself playable.
                StreamDataModel current = activity.currentStream;
                if (current != null) {
                    PlaybackSession.getInstance().currentStreamId = current.streamId;
                    if (current.isPlayable()) {
                        activity.selectChannelByUrl(current.streamId);
                    }
                }
                return;
            }
        }
    }
}

/*
 * Gives four adapters one click listener, each instance bound to an item position captured at
 * construction. The external-player branch opens a remove menu, and the installed-app branch
 * reports the chosen app's package and label. The season branch selects a season on the host
 * activity, and the image branch moves to the next backdrop on the detail screen hosting the
 * pager.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import androidx.viewpager.widget.ViewPager;

import com.velbevel.devplayer.activities.MovieDetailActivity;
import com.velbevel.devplayer.activities.SeriesDetailActivity;
import com.velbevel.super4k.R;

import java.util.ArrayList;

/**
 * One click listener shared by four adapters. The constructor fixes kind, which picks the branch
 * in onClick and the type owner is cast to: 0 ExternalPlayerAdapter, 1 InstalledAppAdapter, 2
 * SeasonAdapter, any other value ImagePagerAdapter.
 */
public final class MultiClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final int position;

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                ExternalPlayerAdapter adapter = (ExternalPlayerAdapter) this.owner;
                int position = this.position;
                // The package name is read at click time and handed, with the position, to
                // RemovePlayerMenuListener.
                String packageName = adapter.appList.get(position).packageName;
                PopupMenu popup = new PopupMenu(adapter.context, view);
                popup.inflate(R.menu.menu_remove_player);
                popup.setOnMenuItemClickListener(new RemovePlayerMenuListener(adapter, position, packageName, popup));
                popup.show();
                return;
            }
            case 1: {
                InstalledAppAdapter adapter = (InstalledAppAdapter) this.owner;
                int position = this.position;
                // Passes the package name together with a label loaded through the adapter's
                // PackageManager and converted to a String.
                adapter.clickListener.onAppSelected(adapter.apps.get(position).packageName, adapter.apps.get(position).loadLabel(adapter.packageManager).toString());
                return;
            }
            case 2: {
                SeasonAdapter adapter = (SeasonAdapter) this.owner;
                int position = this.position;
                // The season is selected on the host activity with false as second argument,
                // before seasonListener is told the action finished.
                adapter.activity.selectSeason(position, false);
                adapter.seasonListener.onActionComplete();
                return;
            }
            default: {
                ImagePagerAdapter adapter = (ImagePagerAdapter) this.owner;
                int position = this.position;
                Context context = adapter.context;
                // On a movie detail screen, the activity itself moves to the next image from this
                // position.
                if (context instanceof MovieDetailActivity) {
                    ((MovieDetailActivity) context).scrollToNextImage(position);
                    return;
                } else if (context instanceof SeriesDetailActivity) {
                    SeriesDetailActivity seriesDetailActivity = (SeriesDetailActivity) context;
                    try {
                        ArrayList<String> arrayList = seriesDetailActivity.backdropUrls;
                        // Nothing happens when there are no backdrop URLs or this is the last
                        // page. For example, with 3 URLs, position 1 moves the pager to page 2,
                        // while position 2 stays.
                        if (arrayList == null || arrayList.isEmpty() || position == seriesDetailActivity.backdropUrls.size() - 1) {
                            return;
                        }
                        if (position + 1 < seriesDetailActivity.backdropUrls.size()) {
                            // The pager is looked up through getCachedView; if it is not found the
                            // click is ignored, otherwise the move is animated.
                            ViewPager viewPager = (ViewPager) seriesDetailActivity.getCachedView(R.id.viewPager);
                            if (viewPager == null) {
                                return;
                            }
                            viewPager.setCurrentItem(position + 1, true);
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else {
                    return;
                }
            }
        }
    }

    public MultiClickListener(ImagePagerAdapter imagePagerAdapter, int i) {
        this.kind = 3;
        this.owner = imagePagerAdapter;
        this.position = i;
    }

    public MultiClickListener(ExternalPlayerAdapter externalPlayerAdapter, int i) {
        this.kind = 0;
        this.owner = externalPlayerAdapter;
        this.position = i;
    }

    public MultiClickListener(SeasonAdapter seasonAdapter, int i) {
        this.kind = 2;
        this.owner = seasonAdapter;
        this.position = i;
    }

    public MultiClickListener(InstalledAppAdapter installedAppAdapter, int i) {
        this.kind = 1;
        this.owner = installedAppAdapter;
        this.position = i;
    }
}

/*
 * Handles clicks on one episode's popup menu, using only the values handed to the constructor.
 * onMenuItemClick first compares the item id with each index of externalPlayerList and, on a
 * match, starts PlayExternalPlayerActivity with the episode URL and that player's name and
 * package. It then switches on the fixed ids. MX and VLC go to
 * PlaybackUtilsKt.launchExternalPlayer when a network is found and the "isActive" pref allows it.
 * Cast hands the held session, the episode and streamUrl to CastPlayer, and delete asks for
 * confirmation before a RecentWatchRemover runs.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import com.velbevel.devplayer.activities.PlayExternalPlayerActivity;
import com.velbevel.devplayer.models.EpisodeSeasonModel;
import com.velbevel.devplayer.models.ExternalPlayerModelClass;
import com.velbevel.super4k.R;
import com.google.android.gms.cast.framework.CastSession;

import app.callbacks.MenuActionCallback;
import app.dialogs.DeleteConfirmDialog;
import app.query.PrefsHolder;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/**
 * Popup menu listener for one episode. Item ids 0 to n-1 open the external player at that index of
 * externalPlayerList. The fixed resource ids handle MX, VLC, cast and delete.
 */
public final class EpisodeExternalPlayerMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final ArrayList externalPlayerList;
    public final Context context;
    public final EpisodeSeasonModel episode;
    public final PopupMenu popup;
    /**
     * The session is wrapped in a Ref and element is read only when the cast item is clicked, so a
     * session stored in it after this listener was built is the one used.
     */
    public final Ref.ObjectRef castSessionHolder;
    public final String streamUrl;
    public final MenuActionCallback callback;
    public EpisodeExternalPlayerMenuListener(ArrayList externalPlayerList, Context context, EpisodeSeasonModel episode, PopupMenu popup, Ref.ObjectRef castSessionHolder, String streamUrl, MenuActionCallback callback) {
        this.externalPlayerList = externalPlayerList;
        this.context = context;
        this.episode = episode;
        this.popup = popup;
        this.castSessionHolder = castSessionHolder;
        this.streamUrl = streamUrl;
        this.callback = callback;
    }
    @Override // androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        ArrayList arrayList = externalPlayerList;
        Context ctx = context;
        EpisodeSeasonModel ep = episode;
        PopupMenu popup = this.popup;
        Ref.ObjectRef castSession = castSessionHolder;
        String url = streamUrl;
        MenuActionCallback callback = this.callback;
        // These checks throw before any menu action if the captured list, context, popup or Ref is
        // null; ep, url and callback are not checked.
        Intrinsics.checkNotNullParameter(arrayList,  "$externalPlayerList");
        Intrinsics.checkNotNullParameter(ctx,         "$context");
        Intrinsics.checkNotNullParameter(popup,       "$popup");
        Intrinsics.checkNotNullParameter(castSession, "$castSession");
        try {
            // The menu item id is matched against the list index, so player items must be added
            // with ids equal to their position. Any exception here is printed and swallowed, and
            // the switch below still runs.
            if (!arrayList.isEmpty()) {
                int size = arrayList.size();
                // Item id 2 picks the player at index 2; the loop stops at the first match, and an
                // id outside 0 to size-1 starts nothing here.
                for (int i = 0; i < size; i++) {
                    if (menuItem.getItemId() == i) {
                        Intent intent = new Intent(ctx, PlayExternalPlayerActivity.class);
                        // The played URL is built from the episode. streamUrl is used only for
                        // casting.
                        intent.putExtra("url",          PlaybackUtilsKt.buildSeriesUrl(ep));
                        intent.putExtra("app_name",     ((ExternalPlayerModelClass) arrayList.get(i)).name);
                        intent.putExtra("package_name", ((ExternalPlayerModelClass) arrayList.get(i)).packageName);
                        ctx.startActivity(intent);
                        break;
                    }
                }
            }
        } catch (Exception e) { e.printStackTrace(); }

        // Runs for every click, player items included; a player id equal to none of the cases
        // reaches default and does nothing more.
        switch (menuItem.getItemId()) {
            case R.id.play_with_mx:
                if (NetworkChecker.isNetworkAvailable()) {
                    SharedPreferences prefs = PrefsHolder.prefs;
                    // "isActive" counts as true while the preferences are not loaded
                    if (prefs != null ? prefs.getBoolean("isActive", true) : true)
                        PlaybackUtilsKt.launchExternalPlayer(ctx, PlaybackUtilsKt.buildSeriesUrl(ep), "mx");
                }
                // Dismissed even when no network is found or isActive is false, so the menu closes
                // without anything playing.
                popup.dismiss();
                break;
            case R.id.play_with_vlc:
                if (NetworkChecker.isNetworkAvailable()) {
                    SharedPreferences prefs = PrefsHolder.prefs;
                    if (prefs != null ? prefs.getBoolean("isActive", true) : true)
                        PlaybackUtilsKt.launchExternalPlayer(ctx, PlaybackUtilsKt.buildSeriesUrl(ep), "vlc");
                }
                popup.dismiss();
                break;
            case R.id.play_with_cast:
                CastPlayer.castEpisode(ctx, (CastSession) castSession.element, ep, url);
                break;
            case R.id.delete:
                // The remover is built now but runs only if the user answers yes, as
                // DeleteConfirmDialog.show calls it only from the positive button.
                DeleteConfirmDialog.show(ctx, new RecentWatchRemover(ctx, ep, callback));
                break;
            default:
                break;
        }
        // False tells PopupMenu the click was not consumed, for every item, handled or not.
        return false;
    }
}

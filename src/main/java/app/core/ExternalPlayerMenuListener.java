/*
 * Responds to clicks in a popup menu that plays an EPG listing outside the app's own player. Item
 * ids 0 to n-1 map by position to the entries of externalPlayerList and open
 * PlayExternalPlayerActivity with the timeshift URL and that player's name and package. The fixed
 * VLC and MX items pass the URL to launchExternalPlayer, and the cast item loads it on the Cast
 * receiver held in castSession. Starting playback outside casting requires AppUtils.isAuthorized
 * and the "isActive" preference, which counts as true when preferences are not loaded or the key
 * is absent. Every path returns false.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.cast.ExpandedControlsLauncher;
import app.query.PrefsHolder;
import kotlin.jvm.internal.Ref;

import com.velbevel.devplayer.activities.PlayExternalPlayerActivity;
import com.velbevel.devplayer.models.EpgListing;
import com.velbevel.devplayer.models.ExternalPlayerModelClass;
import com.velbevel.super4k.R;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.ArrayList;

public final class ExternalPlayerMenuListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * Entries are cast to ExternalPlayerModelClass, and their list position is the menu item id
     * that selects them.
     */
    public final ArrayList externalPlayerList;
    public final Context context;
    public final EpgListing model;
    public final String streamId;
    public final PopupMenu popup;
    /**
     * Holder rather than a session, so a click sees whatever session is stored at click time. Its
     * element may be null, in which case the cast item does nothing.
     */
    public final Ref.ObjectRef castSession;

    public ExternalPlayerMenuListener(ArrayList externalPlayerList, Context context, EpgListing model, String streamId, PopupMenu popup, Ref.ObjectRef castSession) {
        this.externalPlayerList = externalPlayerList;
        this.context = context;
        this.model = model;
        this.streamId = streamId;
        this.popup = popup;
        this.castSession = castSession;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Cast title fallback; it stays empty when the listing has no title.
        String user_input = "";
        ArrayList externalPlayerList = this.externalPlayerList;
        Context context = this.context;
        EpgListing model = this.model;
        String streamId = this.streamId;
        PopupMenu popup = this.popup;
        Ref.ObjectRef castSession = this.castSession;

        try {
            if (!externalPlayerList.isEmpty()) {
                int players = externalPlayerList.size();
                for (int i = 0; i < players; i++) {
                    // The menu item id is compared with the list index, so item id i launches
                    // externalPlayerList.get(i).
                    if (item.getItemId() == i) {
                        String url = PlaybackUtilsKt.buildTimeshiftUrl(model, streamId);
                        // An empty URL means no timeshift link could be built. The loop ends
                        // without starting anything.
                        if (url.length() == 0) break;
                        Intent intent = new Intent(context, PlayExternalPlayerActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("app_name", ((ExternalPlayerModelClass) externalPlayerList.get(i)).name);
                        intent.putExtra("package_name", ((ExternalPlayerModelClass) externalPlayerList.get(i)).packageName);

                        // Launch only when authorized and when "isActive" is true. A missing
                        // preferences object or a missing key both count as active.
                        boolean isAuth = AppUtils.isAuthorized();
                        if (isAuth) {
                            SharedPreferences myPrefs2 = PrefsHolder.prefs;
                            boolean isActive = true;
                            if (myPrefs2 != null) {
                                isActive = myPrefs2.getBoolean("isActive", true);
                            }
                            if (isActive) {
                                context.startActivity(intent);
                            }
                        }
                        // Stop after the matching index; a later index cannot match the same id.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Failures such as a list element of another type are only logged, so the fixed menu
            // ids below are still checked.
            e.printStackTrace();
        }

        int id = item.getItemId();
        // The VLC and MX items apply the same authorization and "isActive" gate before building
        // the URL. The URL is only handed on when it is non-empty.
        if (id == R.id.play_with_vlc) {
            boolean isAuth = AppUtils.isAuthorized();
            if (isAuth) {
                SharedPreferences myPrefs2 = PrefsHolder.prefs;
                boolean isActive = true;
                if (myPrefs2 != null) {
                    isActive = myPrefs2.getBoolean("isActive", true);
                }
                if (isActive) {
                    String url = PlaybackUtilsKt.buildTimeshiftUrl(model, streamId);
                    if (url.length() > 0) {
                        PlaybackUtilsKt.launchExternalPlayer(context, url, "vlc");
                    }
                }
            }
            // The popup is dismissed even when the gate or an empty URL stops the launch.
            popup.dismiss();
        } else if (id == R.id.play_with_mx) {
            boolean isAuth = AppUtils.isAuthorized();
            if (isAuth) {
                SharedPreferences myPrefs2 = PrefsHolder.prefs;
                boolean isActive = true;
                if (myPrefs2 != null) {
                    isActive = myPrefs2.getBoolean("isActive", true);
                }
                if (isActive) {
                    String url = PlaybackUtilsKt.buildTimeshiftUrl(model, streamId);
                    if (url.length() > 0) {
                        PlaybackUtilsKt.launchExternalPlayer(context, url, "mx");
                    }
                }
            }
            // Dismissed regardless of whether MX was launched, as with VLC.
            popup.dismiss();
        } else if (id == R.id.play_with_cast) {
            // Read at click time. No session means the cast item builds nothing.
            CastSession session = (CastSession) castSession.element;
            if (session != null) {
                String url = PlaybackUtilsKt.buildTimeshiftUrl(model, streamId);
                if (url.length() > 0) {
                    MediaMetadata mediaMetadata = new MediaMetadata(1);
                    String title = model.getTitle();
                    if (title != null) {
                        user_input = title;
                    }
                    mediaMetadata.putString("com.google.android.gms.cast.metadata.TITLE", user_input);
                    MediaInfo.Builder infoBuilder = new MediaInfo.Builder(url);
                    infoBuilder.setStreamType(1);
                    infoBuilder.setContentType("video/mp4");
                    infoBuilder.setMetadata(mediaMetadata);
                    MediaInfo mediaInfo = infoBuilder.build();
                    RemoteMediaClient client = session.getRemoteMediaClient();
                    if (client != null) {
                        // The callback is registered before load, so it is attached when this
                        // load's status updates arrive.
                        client.registerCallback(new ExpandedControlsLauncher(context, client));
                    }
                    MediaLoadRequestData.Builder requestBuilder = new MediaLoadRequestData.Builder();
                    requestBuilder.setMediaInfo(mediaInfo);
                    // Starts playing on the receiver as soon as it loads, from position 0.
                    requestBuilder.setAutoplay(Boolean.TRUE);
                    requestBuilder.setCurrentTime(0L);
                    MediaLoadRequestData build = requestBuilder.build();
                    // Without a remote client the built request is dropped. The method returns
                    // false here just as on every other path.
                    if (client == null) {
                        return false;
                    }
                    client.load(build);
                }
            }
        }
        return false;
    }
}

/*
 * Responds to popup menu clicks for one item in one of two modes, fixed by the constructor used.
 * Mode 0 is for a live or movie StreamDataModel; mode 1 is for a series episode together with its
 * season's episode list. The shared fields model and extra hold the mode's objects and are cast
 * back in onMenuItemClick, so they must match the type. The play item starts the matching player
 * and the cast item hands the item to CastPlayer. The method always returns false.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

import app.query.PrefsHolder;

import com.velbevel.devplayer.models.EpisodeSeasonModel;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.super4k.R;
import com.google.android.gms.cast.framework.CastSession;

import java.util.ArrayList;

public final class OptionsMenuListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * Set to 0 by the StreamDataModel constructor and to 1 by the EpisodeSeasonModel constructor.
     * It decides how model and extra are cast.
     */
    public final int type;
    public final Context context;
    public final Object model;
    /**
     * Holds the episode list in mode 1 and the stream type string in mode 0.
     */
    public final Object extra;
    public final CastSession castSession;
    /**
     * Stream id in mode 0; in mode 1 the episode id passed to CastPlayer.castEpisode.
     */
    public final String streamId;

    public OptionsMenuListener(Context context, EpisodeSeasonModel model, ArrayList episodes, CastSession castSession, String streamId) {
        this.type = 1;
        this.context = context;
        this.model = model;
        this.extra = episodes;
        this.castSession = castSession;
        this.streamId = streamId;
    }

    public OptionsMenuListener(StreamDataModel model, Context context, String streamId, String streamType, CastSession castSession) {
        this.type = 0;
        this.model = model;
        this.context = context;
        this.streamId = streamId;
        this.extra = streamType;
        this.castSession = castSession;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        switch (this.type) {
            case 0:
                StreamDataModel liveStreamsModel = (StreamDataModel) this.model;
                Context context2 = this.context;
                String streamId = this.streamId;
                String streamType = (String) this.extra;
                CastSession castSessionLive = this.castSession;
                int position2 = item.getItemId();
                if (position2 == R.id.play) {
                    // The model's own streamType picks the player. The separate streamType
                    // argument is only passed through.
                    String activityType = liveStreamsModel.streamType;
                    // Types other than "live" or "movie" make the play item do nothing.
                    if ("live".equals(activityType)) {
                        PlaybackUtilsKt.launchLivePlayer(context2, liveStreamsModel, streamId, streamType);
                    } else if ("movie".equals(activityType)) {
                        PlaybackUtilsKt.launchMoviePlayer(context2, liveStreamsModel, streamId, streamType);
                    }
                } else if (position2 == R.id.play_with_cast) {
                    CastPlayer.castStream(context2, castSessionLive, liveStreamsModel);
                }
                break;
            default:
                Context context3 = this.context;
                EpisodeSeasonModel streamData = (EpisodeSeasonModel) this.model;
                ArrayList episodeSeason = (ArrayList) this.extra;
                CastSession castSessionEpisode = this.castSession;
                String episodeId = this.streamId;
                int position3 = item.getItemId();
                if (position3 == R.id.play) {
                    // Episode playback requires authorization and the "isActive" preference, which
                    // counts as true when preferences are missing or lack the key. The live and
                    // movie branch above has no such gate.
                    if (AppUtils.isAuthorized()) {
                        SharedPreferences myPrefs2 = PrefsHolder.prefs;
                        boolean isActive = true;
                        if (myPrefs2 != null) {
                            isActive = myPrefs2.getBoolean("isActive", true);
                        }
                        if (isActive) {
                            PlaybackUtilsKt.playSeriesEpisode(context3, streamData, episodeSeason, null);
                        }
                    }
                } else if (position3 == R.id.play_with_cast) {
                    // Casting an episode is not gated by authorization here.
                    CastPlayer.castEpisode(context3, castSessionEpisode, streamData, episodeId);
                }
                break;
        }
        return false;
    }
}

/*
 * Clicking an episode row starts its playback through the adapter's playEpisode, which gets the
 * clicked view and the episode model. All three switch branches make the same call, so type 0, 1
 * or any other value behaves the same.
 */
package app.ui.adapters;

import android.view.View;

import com.velbevel.devplayer.models.EpisodeSeasonModel;

public final class EpisodeClickListener implements View.OnClickListener {
    // Selects which click action this listener performs
    public final int type;
    public final EpisodeAdapter adapter;
    public final EpisodeSeasonModel model;

    /**
     * The episode is fixed at construction, so a row rebound to another episode needs a new
     * listener.
     */
    public EpisodeClickListener(EpisodeAdapter episodeAdapter, EpisodeSeasonModel episodeSeasonModel, int i) {
        this.type = i;
        this.adapter = episodeAdapter;
        this.model = episodeSeasonModel;
    }

    @Override
    public final void onClick(View view) {
        switch (this.type) {
            case 0: {
                EpisodeAdapter adapter = this.adapter;
                EpisodeSeasonModel model = this.model;
                adapter.playEpisode(view, model);
                return;
            }
            case 1: {
                EpisodeAdapter adapter = this.adapter;
                EpisodeSeasonModel model = this.model;
                adapter.playEpisode(view, model);
                return;
            }
            default: {
                EpisodeAdapter adapter = this.adapter;
                EpisodeSeasonModel model = this.model;
                adapter.playEpisode(view, model);
                return;
            }
        }
    }
}

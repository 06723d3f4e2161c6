/*
 * Handles clicks on the live player's controls, with one class serving several buttons through the
 * mode given at construction. Mode 0 opens the category overlay once, 1 shows the sort dialog, 2
 * and 3 step the selected category back or forward with wraparound, and any other mode closes the
 * activity.
 */
package app.player;

import app.core.DialogHelper;

import android.app.Activity;
import android.view.View;

import com.velbevel.devplayer.player.StreamLivePlayerActivity;

public final class StreamLiveClickListener implements View.OnClickListener {
    public final int mode;

    public final StreamLivePlayerActivity activity;

    public StreamLiveClickListener(StreamLivePlayerActivity streamLivePlayerActivity, int index) {
        this.mode = index;
        this.activity = streamLivePlayerActivity;
    }

    @Override
    public final void onClick(View view) {
        int index = this.mode;
        StreamLivePlayerActivity streamLivePlayerActivity = this.activity;
        switch (index) {
            case 0:
                // The flag prevents reloading the overlay while it is already open.
                if (!streamLivePlayerActivity.isOverlayVisible) {
                    streamLivePlayerActivity.isOverlayVisible = true;
                    streamLivePlayerActivity.loadCategory(true, false);
                }
                return;
            case 1:
                DialogHelper.showSortDialog((Activity)streamLivePlayerActivity, "live", new OverlayHideCallback(streamLivePlayerActivity));
                return;
            case 2:
                // Clicks are ignored while isCategoryChanging is set, so the position does not
                // move.
                if (!streamLivePlayerActivity.isCategoryChanging) {
                    // Step back, wrapping from the first category to the last
                    if (streamLivePlayerActivity.selectedPosition == 0) {
                        // With 5 categories, going back from position 0 lands on position 4.
                        streamLivePlayerActivity.selectedPosition = ListUtils.sizeMinusOffset(streamLivePlayerActivity.categoryItems, 1);
                    } else {
                        streamLivePlayerActivity.selectedPosition--;
                    }
                    streamLivePlayerActivity.loadCategory(false, false);
                }
                return;
            case 3:
                if (!streamLivePlayerActivity.isCategoryChanging) {
                    // This mirrors the back step: from the last index the position wraps to 0, so
                    // with 5 categories it goes from 4 to 0.
                    if (streamLivePlayerActivity.selectedPosition == ListUtils.sizeMinusOffset(streamLivePlayerActivity.categoryItems, 1)) {
                        streamLivePlayerActivity.selectedPosition = 0;
                    } else {
                        streamLivePlayerActivity.selectedPosition++;
                    }
                    streamLivePlayerActivity.loadCategory(false, false);
                }
                return;
            default:
                streamLivePlayerActivity.finish();
        }
    }
}

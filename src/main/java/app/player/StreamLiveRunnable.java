/*
 * Runs deferred actions for the live player, picked by the mode passed at construction. Mode 0
 * opens a category dialog for the current stream, 1 retries playback after an error, and 2 acts on
 * a typed channel number. Mode 3 clears the seek overlay, and any other mode clears the zap buffer
 * and hides the zapping banner.
 */
package app.player;

import app.core.AppFlags;
import app.core.CustomToast;
import app.core.DialogHelper;
import app.query.DatabaseHelper2;
import app.query.ParentalPasswordDb;
import app.ui.LiveCategoryDialogFragment;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.devplayer.player.StreamLivePlayerActivity;
import com.velbevel.super4k.R;

public final class StreamLiveRunnable implements Runnable {
    public final int mode;

    public final StreamLivePlayerActivity activity;

    public StreamLiveRunnable(StreamLivePlayerActivity streamLivePlayerActivity, int index) {
        this.mode = index;
        this.activity = streamLivePlayerActivity;
    }

    @Override
    public final void run() {
        int index = this.mode;
        StreamLivePlayerActivity activity = this.activity;
        switch (index) {
            case 0: {
                StreamDataModel streamDataModel = activity.currentStream;
                if (streamDataModel != null) {
                    FragmentManager fragmentManager = activity.getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // The transaction goes on the back stack before show commits it, so the back
                    // button pops the dialog.
                    fragmentTransaction.addToBackStack(null);
                    activity.streamFragment = LiveCategoryDialogFragment.newInstance(streamDataModel, activity.category);
                    LiveCategoryDialogFragment dialogFragment = activity.streamFragment;
                    dialogFragment.setCancelable(true);
                    // The dialog is not shown while the activity is finishing or
                    // AppFlags.isVodLoaded is set, although the fragment is still created and
                    // stored.
                    if (!activity.isFinishing() && !AppFlags.isVodLoaded) {
                        dialogFragment = activity.streamFragment;
                        if (dialogFragment != null) {
                            dialogFragment.show(fragmentTransaction, "dialog");
                        }
                    }
                }
                return;
            }
            case 1: {
                // Retries are skipped once isExiting is set, so no new player is prepared after
                // exit begins.
                if (!activity.isExiting) {
                    activity.retryCount++;
                    String str = activity.getString(R.string.play_back_error) + " (" + activity.retryCount + "/" + activity.maxRetryCount + " )";
                    CustomToast.makeCustomToast(AppActivity.getAppContext(), str, 3000, 3).show();
                    activity.releasePlayer();
                    activity.preparePlayer();
                }
                return;
            }
            case 2: {
                // Play the channel with the typed number (asking for the parental password if it is locked),
                // or show the typed number when no channel matches
                DatabaseHelper2 databaseHelper = new DatabaseHelper2(activity);
                // The buffered text is matched as a channel number string.
                String channelNumber = activity.zapBuffer.toString();
                StreamDataModel streamDataModel = databaseHelper.getStreamByNumber(channelNumber);
                found: {
                    // A match counts only if it has a non-empty category id, because the parental
                    // lock is checked per category; any other result shows the not-found banner.
                    if (streamDataModel != null && streamDataModel.categoryId != null && streamDataModel.categoryId.length() != 0) {
                        if (new ParentalPasswordDb(activity).isParentalLocked(streamDataModel.categoryId, streamDataModel.streamType, false)) {
                            String savedPassword = new ParentalPasswordDb(activity).getPassword("");
                            // With a saved password the user must enter it in a dialog whose
                            // callback plays the channel, while an empty saved password plays a
                            // locked channel without a prompt.
                            if (savedPassword.length() != 0) {
                                if (!activity.isFinishing() && !AppFlags.isVodLoaded) {
                                    DialogHelper.showParentalPasswordDialog(activity, savedPassword, new ChannelZapCallback(activity, streamDataModel));
                                }
                                break found;
                            }
                            activity.selectChannelByUrl(streamDataModel.streamId);
                            break found;
                        }
                        activity.selectChannelByUrl(streamDataModel.streamId);
                        break found;
                    }
                    TextView textView = (TextView)activity.findCachedViewById(R.id.tv_channel_zapping);
                    if (textView != null) {
                        textView.setText(activity.noChannelText);
                    }
                    LinearLayout linearLayout = (LinearLayout)activity.findCachedViewById(R.id.ll_channel_zapping);
                    if (linearLayout != null) {
                        linearLayout.setVisibility(View.VISIBLE);
                    }
                }
                // This line is reached on every path out of the block, so the buffer and banner
                // are reset by mode 4 after 2000 ms whether or not a channel was found.
                new Handler(Looper.getMainLooper()).postDelayed(new StreamLiveRunnable(activity, 4), 2000L);
                return;
            }
            case 3: {
                // The accumulated seek offset is reset along with hiding its overlay.
                activity.seekOffset = 0;
                LinearLayout linearLayout = (LinearLayout)activity.findCachedViewById(R.id.ll_seek_overlay);
                if (linearLayout != null) {
                    linearLayout.setVisibility(View.GONE);
                }
                return;
            }
            default: {
                StringBuilder stringBuilder = activity.zapBuffer;
                // Emptying the buffer lets the next input start a new number.
                stringBuilder.setLength(0);
                TextView textView = (TextView)activity.findCachedViewById(R.id.tv_channel_zapping);
                if (textView != null) {
                    textView.setText("");
                }
                LinearLayout linearLayout = (LinearLayout)activity.findCachedViewById(R.id.ll_channel_zapping);
                if (linearLayout != null) {
                    linearLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}

/*
 * A single click listener serves nine different adapter and dialog actions. Each constructor
 * stores a fixed action code in type and two objects in first and second. onClick switches on that
 * code, casts the two objects back to the types that constructor took, and runs the matching
 * action. The actions forward a model to an adapter's listener, move an adapter's selection and
 * redraw it, gate a stream click behind the parental password, open the file player or folder
 * detail screen behind a one-second click guard, or run a callback and close a dialog.
 */
package app.ui.adapters;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import app.core.DialogHelper;
import app.callbacks.ActionCallback;
import app.files.FolderAdapter;
import app.files.RecordingAdapter;
import app.models.DeleteRequest;
import app.player.PlaylistHolder;
import app.query.ParentalPasswordDb;
import app.viewholder.ItemClickCallback;
import app.viewholder.StreamViewHolder;

import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.devplayer.models.EpgListing;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.ndplayer.activities.DetailActivity;
import com.velbevel.ndplayer.models.FileModel;
import com.velbevel.ndplayer.models.FolderModel;
import com.velbevel.ndplayer.player.FilePlayerActivity;

public final class ActionClickListener2 implements View.OnClickListener {
    // Selects which click action this listener performs; set by the constructor used
    public final int type;
    /**
     * Holds the constructor's first argument (an adapter, a stream model or a callback); its
     * runtime type depends on type.
     */
    public final Object first;
    /**
     * Holds the constructor's second argument; onClick casts it according to type.
     */
    public final Object second;

    /**
     * Code 5: the stream is passed first and the holder second, the reverse of the adapter-first
     * order the other constructors use.
     */
    public ActionClickListener2(StreamDataModel streamDataModel, StreamViewHolder streamViewHolder) {
        this.type = 5;
        this.first = streamDataModel;
        this.second = streamViewHolder;
    }

    public ActionClickListener2(CategoryAdapter categoryAdapter, CategoryModel categoryModel) {
        this.type = 2;
        this.first = categoryAdapter;
        this.second = categoryModel;
    }

    public ActionClickListener2(ChannelListAdapter channelListAdapter, StreamDataModel streamDataModel) {
        this.type = 3;
        this.first = channelListAdapter;
        this.second = streamDataModel;
    }

    public ActionClickListener2(CatchUpAdapter catchUpAdapter, EpgListing epgListing) {
        this.type = 0;
        this.first = catchUpAdapter;
        this.second = epgListing;
    }

    public ActionClickListener2(DeleteItemAdapter deleteItemAdapter, DeleteRequest deleteRequest) {
        this.type = 1;
        this.first = deleteItemAdapter;
        this.second = deleteRequest;
    }

    public ActionClickListener2(StreamCategoryAdapter streamCategoryAdapter, CategoryModel categoryModel) {
        this.type = 4;
        this.first = streamCategoryAdapter;
        this.second = categoryModel;
    }

    public ActionClickListener2(RecordingAdapter recordingAdapter, FileModel fileModel) {
        this.type = 6;
        this.first = recordingAdapter;
        this.second = fileModel;
    }

    public ActionClickListener2(FolderAdapter folderAdapter, FolderModel folderModel) {
        this.type = 7;
        this.first = folderAdapter;
        this.second = folderModel;
    }

    /**
     * Code 8 is the only value that reaches the default branch of onClick.
     */
    public ActionClickListener2(ActionCallback actionCallback, Dialog dialog) {
        this.type = 8;
        this.first = actionCallback;
        this.second = dialog;
    }

    @Override
    public final void onClick(View view) {
        // Each case must cast first and second to exactly the types its constructor stored, or the
        // cast throws ClassCastException.
        switch (this.type) {
            case 0: {
                CatchUpAdapter adapter = (CatchUpAdapter) this.first;
                EpgListing model = (EpgListing) this.second;
                adapter.listener.onProgramClick(model);
                return;
            }
            case 1: {
                DeleteItemAdapter adapter = (DeleteItemAdapter) this.first;
                DeleteRequest model = (DeleteRequest) this.second;
                adapter.listener.onDeleteClicked(model);
                return;
            }
            case 2: {
                CategoryAdapter adapter = (CategoryAdapter) this.first;
                CategoryModel categoryModel = (CategoryModel) this.second;
                // The selection is stored before the listener runs and the list is redrawn
                // afterward, so the listener already sees the new selectedCategory and the
                // highlighted row changes on rebind.
                adapter.selectedCategory = categoryModel;
                adapter.clickListener.onCategoryClick(categoryModel);
                adapter.notifyDataSetChanged();
                return;
            }
            case 3: {
                ChannelListAdapter adapter = (ChannelListAdapter) this.first;
                StreamDataModel streamDataModel = (StreamDataModel) this.second;
                // The last argument tells the listener whether the clicked channel was already
                // selected. It compares selectedChannelId with the channel's num before the
                // selection is updated below.
                adapter.listener.onChannelClick(streamDataModel, adapter.category, adapter.list, adapter.selectedChannelId == streamDataModel.num);
                // Only inside the player does the adapter move its selection to the clicked
                // channel and ask for focus on it; elsewhere the selection stays unchanged.
                if (adapter.isFromPlayer()) {
                    adapter.selectedChannelId = streamDataModel.num;
                    adapter.shouldFocusSelected = true;
                    adapter.notifyDataSetChanged();
                    return;
                }
                return;
            }
            case 4: {
                StreamCategoryAdapter adapter = (StreamCategoryAdapter) this.first;
                CategoryModel categoryModel = (CategoryModel) this.second;
                adapter.selectedCategory = categoryModel;
                adapter.clickListener.onCategoryClick(categoryModel);
                adapter.notifyDataSetChanged();
                return;
            }
            case 5: {
                StreamDataModel streamDataModel = (StreamDataModel) this.first;
                StreamViewHolder holder = (StreamViewHolder) this.second;
                // A null stream makes the click do nothing.
                if (streamDataModel != null) {
                    if (new ParentalPasswordDb(holder.context).isParentalLocked(streamDataModel.categoryId, streamDataModel.streamType, false)) {
                        String password = new ParentalPasswordDb(holder.context).getPassword("");
                        // The ternary yields 1 for an empty password, so the dialog branch runs
                        // only when a non-empty password is stored. For example, a stored password
                        // "1234" shows the dialog, while a locked category with no password falls
                        // through to a plain click.
                        if ((password.length() == 0 ? 1 : 0) == 0) {
                            // On this path onItemClick is not called; the holder and clicked view
                            // go to ItemClickCallback instead.
                            DialogHelper.showParentalPasswordDialog(holder.context, password, new ItemClickCallback(holder, view));
                            return;
                        }
                    }
                    holder.onItemClick(view);
                    return;
                }
                return;
            }
            case 6: {
                RecordingAdapter adapter = (RecordingAdapter) this.first;
                FileModel model = (FileModel) this.second;
                // Ignores repeated clicks within one second
                if (SystemClock.elapsedRealtime() - adapter.getLastClickTime() >= 1000L) {
                    // The adapter's whole file list is put in the shared PlaylistHolder before the
                    // activity starts; the Intent itself carries only the clicked model and its
                    // id.
                    PlaylistHolder.getInstance().fileList = adapter.fileList;
                    Intent intent = new Intent(adapter.context, FilePlayerActivity.class);
                    intent.putExtra("model", model);
                    intent.putExtra("id", model.id);
                    adapter.context.startActivity(intent);
                }
                // The timestamp is refreshed on every click, including ignored ones. For example,
                // clicks at 0 ms, 800 ms and 1600 ms open the player only at 0 ms, because each
                // later gap to the previous click is 800 ms.
                adapter.setLastClickTime(SystemClock.elapsedRealtime());
                return;
            }
            case 7: {
                FolderAdapter adapter = (FolderAdapter) this.first;
                FolderModel model = (FolderModel) this.second;
                // Ignores repeated clicks within one second
                if (SystemClock.elapsedRealtime() - adapter.getLastClickTime() >= 1000L) {
                    // The folder's type, path and name travel as separate extras rather than as
                    // the model.
                    Intent intent = new Intent(adapter.context, DetailActivity.class);
                    intent.putExtra("type", model.type);
                    intent.putExtra("folder_path", model.folderPath);
                    intent.putExtra("folder_name", model.folderName);
                    adapter.context.startActivity(intent);
                }
                // As in the recordings case, an ignored click still moves the last-click time
                // forward.
                adapter.setLastClickTime(SystemClock.elapsedRealtime());
                return;
            }
            default: {
                ActionCallback alertBoxCallBack = (ActionCallback) this.first;
                Dialog dialog = (Dialog) this.second;
                // The callback runs before the dialog is dismissed.
                alertBoxCallBack.onAction();
                dialog.dismiss();
                return;
            }
        }
    }
}

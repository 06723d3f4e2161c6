/*
 * Creates a playlist category from the name typed into a dialog, then opens the add-to-playlist
 * dialog. A click trims the name and rejects an empty result. It then looks in
 * table_playlist_categories for a row with the current user id and the same name. Only when no
 * such row exists does it insert a CategoryModel whose id is the current local time formatted as
 * yyyyMMddHHmmss. On success it shows a toast, dismisses this dialog and calls
 * PlaylistDialogs.showAddToPlaylistDialog with the same stream model and callback. A duplicate
 * name or a failed insert only shows a toast and leaves the dialog open.
 */
package app.core;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import app.callbacks.ActionListener;
import app.listeners.ToastUtils;
import app.query.DatabaseHelper2;
import app.query.PrefsHolder;
import kotlin.jvm.internal.Ref;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.super4k.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public final class PlaylistCreateListener implements View.OnClickListener {
    public final EditText playlistNameInput;
    public final Context context;
    public final Dialog dialog;
    public final StreamDataModel model;
    /**
     * Holder whose element becomes the new playlist's category type, read at click time.
     */
    public final Ref.ObjectRef<String> streamType;
    public final ActionListener callBack;

    public PlaylistCreateListener(EditText playlistNameInput, Context context, Dialog dialog, StreamDataModel model, Ref.ObjectRef<String> streamType, ActionListener callBack) {
        this.playlistNameInput = playlistNameInput;
        this.context = context;
        this.dialog = dialog;
        this.model = model;
        this.streamType = streamType;
        this.callBack = callBack;
    }

    @Override
    public final void onClick(View v) {
        boolean isAdded = false;
        EditText playlistNameInput = this.playlistNameInput;
        Context context2 = this.context;
        Dialog dialog = this.dialog;
        StreamDataModel model = this.model;
        Ref.ObjectRef<String> streamType = this.streamType;
        ActionListener callBack = this.callBack;
        String playlistName = playlistNameInput.getText().toString();
        // Trims characters up to and including the space from both ends
        int length = playlistName.length() - 1;
        int startIndex = 0;
        boolean startFound = false;
        // One loop trims both ends. It moves startIndex past leading blanks, then, once a
        // non-blank is found, walks length back from the end. For "  ab " this gives startIndex 2
        // and length 3, so subSequence(2, 4) is "ab". An all-blank string ends with startIndex
        // past length, which gives an empty result.
        while (startIndex <= length) {
            int index;
            if (startFound) {
                index = length;
            } else {
                index = startIndex;
            }
            boolean isBlank = playlistName.charAt(index) <= ' ';
            if (!startFound) {
                if (!isBlank) {
                    startFound = true;
                } else {
                    startIndex++;
                }
            } else if (isBlank) {
                length--;
            } else {
                break;
            }
        }
        playlistName = playlistName.subSequence(startIndex, length + 1).toString();
        boolean emptyName = playlistName.length() == 0;
        if (emptyName) {
            // An empty or all-blank name is flagged on the input and nothing is queried.
            playlistNameInput.setError(context2.getString(R.string.please_enter_the_new_playlist_name));
            playlistNameInput.requestFocus();
            playlistNameInput.requestFocusFromTouch();
        }
        else {
            String typePlaylist = streamType.element;
            DatabaseHelper2 localDatabase = new DatabaseHelper2(context2);
            Cursor dataCursor = null;
            boolean isExistInList = false;
            try {
                try {
                    SharedPreferences prefs = PrefsHolder.prefs;
                    // Falls back to "-1" when preferences are not loaded or have no userId. The id
                    // is joined into the SQL text, while the name is bound as a parameter.
                    String userId = "-1";
                    if (prefs != null) {
                        String string = prefs.getString("userId", "-1");
                        if (string != null) {
                            userId = string;
                        }
                    }
                    String query = "SELECT *FROM table_playlist_categories WHERE userid=" + userId + " AND category_name=? LIMIT 1";
                    localDatabase.database = localDatabase.getReadableDatabase();
                    if (localDatabase.database != null) {
                        dataCursor = localDatabase.database.rawQuery(query, new String[]{playlistName});
                    }
                    if (dataCursor != null) {
                        dataCursor.moveToFirst();
                    }
                    // Any row means this user already has a playlist with that name. A failed
                    // query is logged and leaves isExistInList false.
                    isExistInList = (dataCursor == null ? 0 : dataCursor.getCount()) > 0;
                }
                catch (Exception ignored) {
                    ignored.printStackTrace();
                }
                // The cursor and database are closed on the normal path and also when a Throwable
                // escapes; in that case it is rethrown after closing.
                if (dataCursor != null) {
                    dataCursor.close();
                }
                if (localDatabase.database != null) {
                    localDatabase.database.close();
                }
            }
            catch (Throwable th) {
                if (dataCursor != null) {
                    dataCursor.close();
                }
                if (localDatabase.database != null) {
                    localDatabase.database.close();
                }
                throw th;
            }
            if (isExistInList) {
                ToastUtils.showToast(context2.getString(R.string.playlist_name_exist_error), 3000, 3);
            }
            else {
                CategoryModel model2 = new CategoryModel();
                model2.categoryName = playlistName;
                model2.categoryType = typePlaylist;
                try {
                    // The id is the current local time down to the second as 14 digits. If
                    // formatting throws, the id is empty.
                    model2.categoryId = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(System.currentTimeMillis()));
                } catch (Exception e) {
                    model2.categoryId = "";
                }
                ArrayList<CategoryModel> categoryModelList = new ArrayList<>();
                categoryModelList.add(model2);
                DatabaseHelper2 dbHelper = new DatabaseHelper2(context2);
                // A return value above 0 from insertCategories counts as success.
                if (dbHelper.insertCategories(categoryModelList, "playlist_category", false) > 0L) {
                    isAdded = true;
                }
                if (isAdded) {
                    CustomToast.makeCustomToast(AppActivity.getAppContext(), context2.getString(R.string.playlist_successfully_created), 2000, 1).show();
                    dialog.dismiss();
                    // The add-to-playlist dialog opens only after this dialog is dismissed, with
                    // the same model and callback.
                    PlaylistDialogs.showAddToPlaylistDialog(context2, model, callBack);
                } else {
                    ToastUtils.showToast(context2.getString(R.string.error_add_playlist_data), 3000, 3);
                }
            }
        }
    }
}

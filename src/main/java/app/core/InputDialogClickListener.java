/*
 * Handles the confirm button of two input dialogs; which constructor built the listener decides
 * the kind. Kind 0 takes a file name and a duration in minutes, records a live stream to a .ts
 * file on an I/O thread and reports to a RecordingSubscriber on the main thread. Kind 1 renames a
 * playlist category in the local database and then notifies an ActionCallback. Both validate first
 * and leave the dialog open with a field error when input is missing.
 */
package app.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velbevel.devplayer.models.CategoryModel;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.super4k.R;

import app.callbacks.ActionCallback;
import app.query.DatabaseHelper2;
import app.query.PrefsHolder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.FileOutputStream;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class InputDialogClickListener implements android.view.View.OnClickListener {
    public final int kind;
    public final EditText nameInput;
    /**
     * For kind 0 this holds the duration EditText, for kind 1 the Activity; extra and extraData
     * also change type with kind, and onClick casts them back by branch.
     */
    public final Object owner;
    public final Object extra;
    public final Object extraData;
    public final Dialog dialog;
    public InputDialogClickListener(EditText nameInput, EditText durationInput, Context context, StreamDataModel model, Dialog dialog) {
        this.kind = 0;
        this.nameInput = nameInput;
        this.owner = durationInput;
        this.extra = context;
        this.extraData = model;
        this.dialog = dialog;
    }
    public InputDialogClickListener(EditText nameInput, Activity context, CategoryModel model, ActionCallback callBack, Dialog dialog) {
        this.kind = 1;
        this.nameInput = nameInput;
        this.owner = context;
        this.extra = model;
        this.extraData = callBack;
        this.dialog = dialog;
    }
    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                StreamDataModel model = (StreamDataModel) extraData;
                EditText durationInput = (EditText) owner;
                EditText nameInput = this.nameInput;
                Context ctx = (Context) extra;
                StreamDataModel streamDataModel = model;
                Dialog dlg = dialog;
                Intrinsics.checkNotNullParameter(ctx, "$context");
                Intrinsics.checkNotNullParameter(streamDataModel, "$model");
                Intrinsics.checkNotNullParameter(dlg, "$dialog");
                EditText nameInput1 = nameInput;
                EditText durationInput1 = durationInput;
                String fileName = nameInput1.getText().toString();
                String minutes = durationInput1.getText().toString();
                // The name is checked before the duration, so when both are empty only the name
                // field gets the error and focus.
                if (TextUtils.isEmpty(fileName)) {
                    nameInput1.requestFocus();
                    nameInput1.setError(ctx.getString(R.string.please_enter_file));
                    return;
                }
                if (!TextUtils.isEmpty(minutes)) {
                    // Minutes become milliseconds: a parsed value of 5 gives 5 * 60 * 1000 =
                    // 300000.
                    long duration = AppUtils.parseMinutes(minutes) * 60 * 1000;
                    String url = PlaybackUtilsKt.buildLiveUrl(model.streamId);
                    String finalFileName = fileName + ".ts";
                    Intrinsics.checkNotNullParameter(finalFileName, "originalFileName");
                    // These Ref boxes are handed to both the recorder and the subscriber, so a
                    // stream, directory or file name either one stores is seen by the other.
                    Ref.ObjectRef<FileOutputStream> tempStream = new Ref.ObjectRef<>();
                    Ref.ObjectRef dir = new Ref.ObjectRef<>();
                    dir.element = StorageUtils.getRecordingDirectory();
                    Ref.ObjectRef fileNameHolder = new Ref.ObjectRef<>();
                    fileNameHolder.element = finalFileName;
                    StreamRecorder recorder = new StreamRecorder(url, dir, fileNameHolder, tempStream, duration);
                    // record in the background, report on the main thread
                    Observable.fromCallable(recorder)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new RecordingSubscriber(ctx, duration, tempStream, fileNameHolder, url));
                    // The dialog closes right after subscribing; the recording goes on without it.
                    dlg.dismiss();
                    return;
                }
                // Reached only when a name was given but the duration is empty.
                durationInput1.requestFocus();
                durationInput1.setError(ctx.getString(R.string.enter_duration_validation));
                return;
            }
            default: {
                Activity activity = (Activity) owner;
                EditText nameInput2 = nameInput;
                CategoryModel catModel = (CategoryModel) extra;
                ActionCallback callback = (ActionCallback) extraData;
                Dialog dlg2 = dialog;
                Intrinsics.checkNotNullParameter(activity, "$context");
                Intrinsics.checkNotNullParameter(catModel, "$model");
                Intrinsics.checkNotNullParameter(callback, "$callBack");
                Intrinsics.checkNotNullParameter(dlg2, "$dialog");
                String strName = String.valueOf(nameInput2 == null ? null : nameInput2.getText());
                // Only a zero-length name is rejected; a name made of spaces is accepted.
                boolean isEmpty = strName.length() == 0;
                EditText nameInput3 = nameInput2;
                if (isEmpty) {
                    if (nameInput3 != null) nameInput3.setError(activity.getString(R.string.required));
                    if (nameInput3 != null) nameInput3.requestFocus();
                    if (nameInput3 != null) nameInput3.requestFocusFromTouch();
                    return;
                } else {
                    // The model is renamed in memory before the write, so it keeps the new name
                    // even if the database update fails.
                    catModel.categoryName = strName;
                    DatabaseHelper2 db = new DatabaseHelper2(activity);
                    try {
                        db.database = db.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("category_name", catModel.categoryName);
                        SQLiteDatabase database = db.database;
                        if (database != null) {
                            SharedPreferences prefs = PrefsHolder.prefs;
                            // Without prefs or a stored userId, the update matches rows whose
                            // userid is -1.
                            String userId = "-1";
                            if (prefs != null) {
                                String stored = prefs.getString("userId", "-1");
                                if (stored != null) userId = stored;
                            }
                            // Rows are matched on both user id and category id; if none match, the
                            // table is unchanged and the flow still continues.
                            database.update("table_playlist_categories", values,
                                    "userid=? AND category_id=?",
                                    new String[]{userId, String.valueOf(catModel.categoryId)});
                        }
                    } catch (Exception e) {
                        // Errors are only printed, so the callback still runs and the dialog still
                        // closes after a failed update.
                        e.printStackTrace();
                    } finally {
                        // Closing in finally releases the database handle after success or failure
                        // alike.
                        SQLiteDatabase database1 = db.database;
                        if (database1 != null) database1.close();
                    }
                    // Runs after the database has been closed, whether or not the update
                    // succeeded.
                    callback.onAction();
                }
                dlg2.dismiss();
                return;
            }
        }
    }
}

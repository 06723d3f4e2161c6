/*
 * Drives the backup screen's buttons: starting a backup or restore, going back, and choosing the
 * file. The start button copies the six include checkboxes onto the activity, then either runs a
 * backup at once or, for a restore, requires a selected path, wipes the current databases and only
 * then calls runBackupOrRestore. The file button picks between a system document picker and a
 * bundled file dialog, depending on all-files access and on whether the screen is in backup mode;
 * the dialog reports back through FilePickResultListener.
 */
package app.listeners;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.velbevel.devplayer.activities.AppActivity;
import com.velbevel.devplayer.activities.BackUpActivity;
import com.velbevel.super4k.R;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;

import java.io.File;

import app.core.AppUtils;
import app.core.CustomToast;
import app.core.StoragePermission;
import app.query.BackupDatabaseHelper;
import app.query.DatabaseHelper;
import app.query.DatabaseHelper2;
import app.query.MultiUserDatabase;
import app.query.ParentalPasswordDb;
import kotlin.jvm.internal.Intrinsics;

public final class BackUpClickListener implements View.OnClickListener {
    // 0 starts the backup or restore, 1 and 2 go back, any other value picks a file
    public final int action;
    public final BackUpActivity activity;

    public BackUpClickListener(BackUpActivity backUpActivity, int action) {
        this.action = action;
        this.activity = backUpActivity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                BackUpActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // Without storage permission the click does nothing further here; the flags and
                // the restore steps below are reached only when the check passes.
                if (StoragePermission.checkStoragePermission(activity)) {
                    // A missing checkbox counts as checked
                    CheckBox checkBox = (CheckBox) activity.findViewCached(R.id.checkboxFavorite);
                    activity.includeFavourites = checkBox == null ? true : checkBox.isChecked();
                    CheckBox checkBox2 = (CheckBox) activity.findViewCached(R.id.checkboxPlaylist);
                    activity.includePlaylists = checkBox2 == null ? true : checkBox2.isChecked();
                    CheckBox checkBox3 = (CheckBox) activity.findViewCached(R.id.checkboxRecentWatch);
                    activity.includeRecentWatches = checkBox3 == null ? true : checkBox3.isChecked();
                    CheckBox checkBox4 = (CheckBox) activity.findViewCached(R.id.checkboxExternalPlayer);
                    activity.includeExternalPlayers = checkBox4 == null ? true : checkBox4.isChecked();
                    CheckBox checkBox5 = (CheckBox) activity.findViewCached(R.id.checkboxParentalControl);
                    activity.includeParentalControl = checkBox5 == null ? true : checkBox5.isChecked();
                    CheckBox checkBox6 = (CheckBox) activity.findViewCached(R.id.checkboxSettings);
                    activity.includeSettings = checkBox6 == null ? true : checkBox6.isChecked();
                    // Each include flag is stored on the activity before runBackupOrRestore is
                    // called, in both modes. A backup runs straight away; a restore goes through
                    // the path checks and the wipe below.
                    if (!activity.isBackup) {
                        // An empty filePath means no file has been picked yet, so only a toast is
                        // shown and nothing is wiped.
                        if (activity.filePath.length() == 0) {
                            String message = activity.getString(R.string.please_select_file);
                            CustomToast.makeCustomToast(AppActivity.getAppContext(), message, 3000, 3).show();
                        } else if (Build.VERSION.SDK_INT >= 30) {
                            // Existing data is cleared before the restore runs
                            AppUtils.prepareForBackup();
                            new DatabaseHelper2(activity).resetTables();
                            new MultiUserDatabase(activity).clearTables();
                            BackupDatabaseHelper backupDatabaseHelper = new BackupDatabaseHelper(activity);
                            // The helper's database field is opened lazily, so an already open
                            // handle is reused instead of opening a second one.
                            if (backupDatabaseHelper.database == null) {
                                backupDatabaseHelper.database = backupDatabaseHelper.getWritableDatabase();
                            }
                            try {
                                SQLiteDatabase db = backupDatabaseHelper.database;
                                if (db != null) {
                                    // Dropping the table and re-running onCreate leaves the backup
                                    // table empty with its current schema. A failure here is only
                                    // logged, and the restore carries on with the remaining steps.
                                    db.execSQL(Intrinsics.stringPlus("DROP TABLE IF EXISTS ", backupDatabaseHelper.tableName));
                                    backupDatabaseHelper.onCreate(db);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The handle is closed whether or not the drop or the recreate
                                // threw.
                                SQLiteDatabase db = backupDatabaseHelper.database;
                                if (db != null) {
                                    db.close();
                                }
                            }
                            AppUtils.finishBackup();
                            new DatabaseHelper(activity).resetData();
                            new ParentalPasswordDb(activity).clearPasswords();
                            // runBackupOrRestore is called only after every reset above has run,
                            // including when the backup table reset failed and was logged.
                            activity.runBackupOrRestore(null);
                        } else if (!new File(activity.filePath).exists()) {
                            String message = activity.getString(R.string.please_select_file);
                            CustomToast.makeCustomToast(AppActivity.getAppContext(), message, 3000, 3).show();
                        } else {
                            // Same wipe sequence as the API 30 branch, run only once the file is
                            // known to exist.
                            AppUtils.prepareForBackup();
                            new DatabaseHelper2(activity).resetTables();
                            new MultiUserDatabase(activity).clearTables();
                            BackupDatabaseHelper backupDatabaseHelper2 = new BackupDatabaseHelper(activity);
                            if (backupDatabaseHelper2.database == null) {
                                backupDatabaseHelper2.database = backupDatabaseHelper2.getWritableDatabase();
                            }
                            try {
                                SQLiteDatabase db = backupDatabaseHelper2.database;
                                if (db != null) {
                                    db.execSQL(Intrinsics.stringPlus("DROP TABLE IF EXISTS ", backupDatabaseHelper2.tableName));
                                    backupDatabaseHelper2.onCreate(db);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                SQLiteDatabase db = backupDatabaseHelper2.database;
                                if (db != null) {
                                    db.close();
                                }
                            }
                            AppUtils.finishBackup();
                            new DatabaseHelper(activity).resetData();
                            new ParentalPasswordDb(activity).clearPasswords();
                            activity.runBackupOrRestore(null);
                        }
                    } else {
                        // A backup wipes nothing and needs no path chosen beforehand.
                        activity.runBackupOrRestore(null);
                    }
                    return;
                }
                return;
            }
            case 1: {
                BackUpActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            }
            case 2: {
                BackUpActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                activity.getOnBackPressedDispatcher().onBackPressed();
                return;
            }
            default: {
                BackUpActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // With all-files access a restore uses the system content picker; without it the
                // bundled dialog browses the file system directly. A backup creates a new document
                // in both cases.
                if (AppUtils.hasAllFilesAccess()) {
                    if (activity.isBackup) {
                        activity.launchCreateDocument();
                        return;
                    }
                    try {
                        Intent intent = new Intent("android.intent.action.GET_CONTENT");
                        // The generic binary MIME type lets any file be picked; the .dev
                        // identifier is only attached where Intent.setIdentifier exists, from API
                        // 29.
                        intent.setType("application/octet-stream");
                        if (Build.VERSION.SDK_INT >= 29) {
                            intent.setIdentifier(".dev");
                        }
                        intent.addCategory("android.intent.category.OPENABLE");
                        // OR-ing in 1 adds FLAG_GRANT_READ_URI_PERMISSION while keeping any flags
                        // already set.
                        intent.setFlags(intent.getFlags() | 1);
                        // The chosen document comes back through restoreDocumentLauncher; a
                        // failure to launch, such as no app handling the intent, is only logged.
                        activity.restoreDocumentLauncher.launch(intent, null);
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                } else if (activity.isBackup) {
                    activity.launchCreateDocument();
                    return;
                } else {
                    // Older devices pick the backup file with the bundled file picker
                    DialogProperties dialogProperties = new DialogProperties();
                    // Only files ending in .dev are listed, and the selection goes to
                    // FilePickResultListener.onSelectedFilePaths, which stores the first path on
                    // the activity.
                    dialogProperties.extensions = new String[]{".dev"};
                    FilePickerDialog fileDialog = new FilePickerDialog(activity, dialogProperties);
                    fileDialog.setTitle(activity.getString(R.string.select_file));
                    // The browsing root, fallback directory and starting directory all point at
                    // /mnt.
                    dialogProperties.root = new File("/mnt");
                    dialogProperties.error_dir = new File("/mnt");
                    dialogProperties.offset = new File("/mnt");
                    fileDialog.setDialogSelectionListener(new FilePickResultListener(activity, 2));
                    // getWindow can be null, so the animation and the full-screen layout are
                    // applied only when a window exists; -1 is MATCH_PARENT for both width and
                    // height.
                    WindowManager.LayoutParams attributes = fileDialog.getWindow() == null ? null : fileDialog.getWindow().getAttributes();
                    if (attributes != null) {
                        attributes.windowAnimations = R.style.DialogAnimationBottomToTop;
                    }
                    if (fileDialog.getWindow() != null) {
                        fileDialog.getWindow().setLayout(-1, -1);
                    }
                    fileDialog.show();
                    return;
                }
            }
        }
    }
}

/*
 * Runs background work for two screens as a Callable: kind 0 backs up or restores app data for
 * BackUpActivity, and kind 1 parses an M3U file for ImportM3uActivity. call() returns a Boolean
 * for kind 0 and a list or null for kind 1, turning exceptions into false or null instead of
 * throwing. User messages go through runOnUiThread, so the task can run on a worker thread. A
 * backup goes either to the user-chosen Uri as UTF-8 JSON, or to the backup folder as a serialized
 * String. A restore reads the Uri, or the activity's filePath when there is no Uri, trims
 * everything before the first "{", and restores each section the include flags allow.
 */
package app.listeners;

import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.velbevel.devplayer.activities.BackUpActivity;
import com.velbevel.devplayer.activities.ImportM3uActivity;
import com.velbevel.devplayer.models.StreamDataModel;
import com.velbevel.super4k.R;

import app.core.AppUtils;
import app.core.BackupRestoreHelper;
import app.core.StorageUtils;
import app.core.StreamUrlProcessor;
import app.core.ToastRunnable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public final class ActivityTask implements Callable {
    /**
     * 0 means first is a BackUpActivity and second a Uri, which may be null; 1 means first is the
     * M3U file string and second the ImportM3uActivity.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public ActivityTask(BackUpActivity activity, Uri uri) {
        kind = 0;
        this.first = activity;
        this.second = uri;
    }

    /**
     * The argument order is the reverse of the other constructor: the file comes first, then the
     * activity.
     */
    public ActivityTask(String file, ImportM3uActivity activity) {
        kind = 1;
        this.first = file;
        this.second = activity;
    }

    @Override
    public final Object call() {
        switch (kind) {
            case 0: {
                BackUpActivity activity = (BackUpActivity) this.first;
                Uri uri = (Uri) this.second;
                boolean success;
                // isBackup decides whether this run writes a backup or restores one.
                if (activity.isBackup) {
                    // Three states: null when no Uri was given, which triggers the folder
                    // fallback, otherwise true or false for the Uri write.
                    Boolean savedToUri;
                    if (uri == null) {
                        savedToUri = null;
                    } else {
                        boolean includeFavourites = activity.includeFavourites;
                        boolean includePlaylists = activity.includePlaylists;
                        boolean includeRecentWatches = activity.includeRecentWatches;
                        boolean includeParentalControl = activity.includeParentalControl;
                        boolean includeExternalPlayers = activity.includeExternalPlayers;
                        boolean includeSettings = activity.includeSettings;
                        boolean written;
                        try {
                            // The JSON is built from the six include flags before the Uri is
                            // opened, so a build failure never truncates the target.
                            String json = BackupRestoreHelper.buildBackupJson(activity, includeFavourites,
                                    includePlaylists, includeRecentWatches, includeParentalControl,
                                    includeExternalPlayers, includeSettings);
                            // Mode "w" opens the target for writing; a null descriptor counts as a
                            // failed write, with no fallback to the folder.
                            ParcelFileDescriptor descriptor = activity.getContentResolver().openFileDescriptor(uri, "w");
                            if (descriptor == null) {
                                written = false;
                            } else {
                                FileOutputStream stream = new FileOutputStream(descriptor.getFileDescriptor());
                                // The Uri target receives the raw UTF-8 JSON text, unlike the
                                // folder fallback below.
                                byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
                                try {
                                    stream.write(bytes);
                                } finally {
                                    stream.close();
                                    descriptor.close();
                                }
                                String message = activity.getResources().getString(R.string.backup_completed)
                                        + uri.getPath();
                                // The completion toast shows the success string plus the Uri path
                                // for 3000.
                                activity.runOnUiThread(new ToastRunnable(activity, message, 3000));
                                written = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            written = false;
                        }
                        savedToUri = written;
                    }
                    if (savedToUri != null) {
                        success = savedToUri;
                    } else {
                        // No target uri: write the backup into the app's backup folder instead
                        boolean includeFavourites = activity.includeFavourites;
                        boolean includePlaylists = activity.includePlaylists;
                        boolean includeRecentWatches = activity.includeRecentWatches;
                        boolean includeParentalControl = activity.includeParentalControl;
                        boolean includeExternalPlayers = activity.includeExternalPlayers;
                        boolean includeSettings = activity.includeSettings;
                        try {
                            String folder = StorageUtils.INSTANCE.getBackupDirectory();
                            // A missing backup folder fails the backup; the folder is not created
                            // here.
                            if (!new File(folder).exists()) {
                                success = false;
                            } else {
                                String filePath;
                                // A dated name is "backup" plus the current date-time plus ".dev",
                                // so each backup gets its own file; otherwise the single path
                                // returned for null is deleted and recreated, so each new backup
                                // replaces the last one.
                                if (AppUtils.useDatedBackupName()) {
                                    filePath = StorageUtils.getBackupFilePath(
                                            "backup" + AppUtils.getCurrentDateTime() + ".dev");
                                } else {
                                    filePath = StorageUtils.getBackupFilePath(null);
                                    File file = new File(filePath);
                                    file.delete();
                                    file.createNewFile();
                                }
                                String json = BackupRestoreHelper.buildBackupJson(activity, includeFavourites,
                                        includePlaylists, includeRecentWatches, includeParentalControl,
                                        includeExternalPlayers, includeSettings);
                                FileOutputStream stream = new FileOutputStream(filePath);
                                try {
                                    // ObjectOutputStream writes Java serialization of the String,
                                    // so the file starts with stream header bytes before the JSON;
                                    // restore skips them by cutting at the first "{".
                                    new ObjectOutputStream(stream).writeObject(json);
                                } finally {
                                    stream.close();
                                }
                                String message = activity.getResources().getString(R.string.backup_completed)
                                        + filePath;
                                activity.runOnUiThread(new ToastRunnable(activity, message, 4000));
                                success = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            success = false;
                        }
                    }
                } else {
                    // filePath is read only when no uri is given.
                    String path = activity.filePath;
                    boolean includeFavourites = activity.includeFavourites;
                    boolean includePlaylists = activity.includePlaylists;
                    boolean includeRecentWatches = activity.includeRecentWatches;
                    boolean includeParentalControl = activity.includeParentalControl;
                    boolean includeExternalPlayers = activity.includeExternalPlayers;
                    boolean includeSettings = activity.includeSettings;
                    String fileContent = "";
                    String content;
                    if (uri == null) {
                        content = null;
                    } else {
                        try (InputStream stream = activity.getContentResolver().openInputStream(uri)) {
                            InputStreamReader streamReader = new InputStreamReader(stream, "UTF-8");
                            BufferedReader reader = new BufferedReader(streamReader);
                            StringBuilder builder = new StringBuilder();
                            while (true) {
                                String line = reader.readLine();
                                if (line == null) {
                                    break;
                                }
                                builder.append(line);
                            }
                            // readLine drops line breaks, and indexOf returns -1 when there is no
                            // "{", so substring(-1) throws; the catch then shows the error and
                            // leaves content "".
                            content = builder.substring(builder.indexOf("{"));
                            if (content == null) {
                                content = "";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            String error = activity.getString(R.string.unable_to_restore);
                            // Posts the unable_to_restore message through TaskRunnable on the UI
                            // thread.
                            activity.runOnUiThread(new TaskRunnable(activity, error));
                            content = "";
                        }
                    }
                    // content is null only when uri was null. A failed uri read leaves "", so it
                    // never falls back to filePath.
                    if (content == null) {
                        // No uri given: read the backup from the stored path
                        try (FileInputStream stream = new FileInputStream(path)) {
                            InputStreamReader streamReader = new InputStreamReader(stream, "UTF-8");
                            BufferedReader reader = new BufferedReader(streamReader);
                            StringBuilder builder = new StringBuilder();
                            while (true) {
                                String line = reader.readLine();
                                if (line == null) {
                                    break;
                                }
                                builder.append(line);
                            }
                            // Same trimming as the Uri read; any failure shows the error and
                            // leaves fileContent as "".
                            fileContent = builder.substring(builder.indexOf("{"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            String error = activity.getString(R.string.unable_to_restore);
                            activity.runOnUiThread(new TaskRunnable(activity, error));
                        }
                        content = fileContent;
                    }
                    // An empty or missing payload fails the restore without touching stored data.
                    if (content == null || content.length() == 0) {
                        success = false;
                    } else {
                        try {
                            JSONObject object = new JSONObject(content);
                            // A backup without "multi_users" is rejected before any table is
                            // restored.
                            if (!object.has("multi_users")) {
                                success = false;
                            } else {
                                // The user list is restored first, and every other section is
                                // attempted only if that succeeds.
                                boolean usersRestored = BackupRestoreHelper.restoreMultiUsers(activity,
                                        object.getJSONArray("multi_users"));
                                if (usersRestored) {
                                    // Favourites sit outside their own try, so an exception here
                                    // skips every later section and the outer catch returns false.
                                    if (includeFavourites && object.has("table_favorite")) {
                                        // The last argument tells restoreStreams which stored list
                                        // the rows belong to: "favourite", "playlist" or
                                        // "recent_watch_movie".
                                        BackupRestoreHelper.restoreStreams(activity, object.getJSONArray("table_favorite"),
                                                "favourite");
                                    }
                                    if (includePlaylists) {
                                        // Each later section has its own try, so one failed
                                        // section is only logged and the following sections are
                                        // still attempted.
                                        try {
                                            if (object.has("table_playlist_stream")) {
                                                BackupRestoreHelper.restoreStreams(activity,
                                                        object.getJSONArray("table_playlist_stream"), "playlist");
                                            }
                                            if (object.has("table_playlist_categories")) {
                                                BackupRestoreHelper.restoreTable(activity,
                                                        object.getJSONArray("table_playlist_categories"),
                                                        "table_playlist_categories");
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (includeRecentWatches) {
                                        try {
                                            if (object.has("table_recent_watches")) {
                                                BackupRestoreHelper.restoreStreams(activity,
                                                        object.getJSONArray("table_recent_watches"),
                                                        "recent_watch_movie");
                                            }
                                            if (object.has("table_series_recent_watch")) {
                                                BackupRestoreHelper.restoreSeriesRecentWatch(activity,
                                                        object.getJSONArray("table_series_recent_watch"));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    try {
                                        if (includeExternalPlayers && object.has("table_external_player")) {
                                            BackupRestoreHelper.restoreExternalPlayers(activity,
                                                    object.getJSONArray("table_external_player"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        if (includeParentalControl && object.has("table_parental_control")) {
                                            BackupRestoreHelper.restoreTable(activity,
                                                    object.getJSONArray("table_parental_control"),
                                                    "table_parental_control");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    try {
                                        if (includeSettings && object.has("settings")) {
                                            BackupRestoreHelper.restoreSettings(object.getJSONObject("settings"));
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Reached whenever "multi_users" exists and no uncaught exception
                                // occurred; the result follows restoreMultiUsers, even if a guarded
                                // section failed.
                                success = usersRestored;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            success = false;
                        }
                    }
                }
                return success;
            }
            default: {
                // Kind 1: the raw file string and the activity are handed to the M3U parser.
                String file = (String) this.first;
                ImportM3uActivity activity = (ImportM3uActivity) this.second;
                ArrayList<StreamDataModel> list;
                try {
                    list = StreamUrlProcessor.parse(file, activity);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any parse failure becomes a null result, so the caller must treat null as
                    // failure.
                    list = null;
                }
                return list;
            }
        }
    }
}

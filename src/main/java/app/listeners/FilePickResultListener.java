/*
 * Receives the result of choosing a backup file, either from an activity-result launcher or from
 * the bundled file dialog, and passes it to the backup screen. It updates the activity's filePath
 * and the tvPath label and, for launcher results, calls runBackupOrRestore with the returned Uri.
 * The dialog callback only records the path; starting the restore is left to the start button.
 */
package app.listeners;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.velbevel.devplayer.activities.BackUpActivity;
import com.velbevel.super4k.R;
import com.github.angads25.filepicker.controller.DialogSelectionListener;

import kotlin.jvm.internal.Intrinsics;

public final class FilePickResultListener implements ActivityResultCallback<ActivityResult>, DialogSelectionListener {
    // 0 handles a created backup document, any other value a picked restore file
    public final int action;
    public final BackUpActivity activity;

    public FilePickResultListener(BackUpActivity backUpActivity, int action) {
        this.action = action;
        this.activity = backUpActivity;
    }

    @Override
    public final void onSelectedFilePaths(String[] files) {
        BackUpActivity activity = this.activity;
        Intrinsics.checkNotNullParameter(activity, "this$0");
        // Only the first selected path is used, so files must hold at least one entry. filePath
        // changes only when the label exists and the path is non-empty; a null or empty path just
        // clears the label.
        String path = files[0];
        TextView textView = (TextView) activity.findViewCached(R.id.tvPath);
        if (textView != null) {
            boolean isEmpty = path == null || path.length() == 0;
            if (!isEmpty) {
                Intrinsics.checkNotNullExpressionValue(path, "filePath");
                activity.filePath = path;
            } else {
                path = "";
            }
            textView.setText(path);
        }
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        switch (this.action) {
            case 0: {
                BackUpActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                // A cancelled pick changes nothing.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    // The backup runs with the created document's Uri before the label is updated;
                    // a missing intent passes null.
                    activity.runBackupOrRestore(intent == null ? null : intent.getData());
                    TextView textView = (TextView) activity.findViewCached(R.id.tvPath);
                    if (textView != null) {
                        Intent intent2 = result.getData();
                        String path = "";
                        if (intent2 != null) {
                            Uri data = intent2.getData();
                            if (data != null) {
                                // Uri.getPath gives only the path part, so the label shows that
                                // rather than the full Uri; a null path becomes an empty string.
                                path = data.getPath();
                                if (path == null) {
                                    path = "";
                                }
                            }
                        }
                        textView.setText(path);
                        return;
                    }
                    return;
                }
                return;
            }
            default: {
                BackUpActivity activity = this.activity;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    String path = "";
                    if (intent != null) {
                        Uri data = intent.getData();
                        if (data != null) {
                            path = data.getPath();
                            if (path == null) {
                                path = "";
                            }
                        }
                    }
                    // filePath is overwritten before runBackupOrRestore runs, and a missing Uri
                    // leaves it empty, which the start button later treats as no file selected.
                    activity.filePath = path;
                    TextView textView = (TextView) activity.findViewCached(R.id.tvPath);
                    if (textView != null) {
                        textView.setText(activity.filePath);
                    }
                    Intent intent2 = result.getData();
                    activity.runBackupOrRestore(intent2 != null ? intent2.getData() : null);
                    return;
                }
                // A cancelled pick leaves filePath and the label unchanged.
                return;
            }
        }
    }
}

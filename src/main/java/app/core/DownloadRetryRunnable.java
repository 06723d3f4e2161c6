package app.core;

import android.content.Context;

import app.ref.ListHolder;
import app.rx.RxObservable;
import app.rx.android.MainThreadScheduler;
import app.rx.schedulers.BackgroundSchedulers;

import com.velbevel.devplayer.activities.AppActivity;

/**
 * Restarts a failed recording with the same URL, file name and duration. Both switch branches do
 * the same work, so type does not change the behaviour.
 */
public final class DownloadRetryRunnable implements Runnable {
    public final int type;
    public final Context context;
    public final ListHolder<String> fileName;
    public final long duration;
    public final String downloadingUrl;

    public DownloadRetryRunnable(Context context, ListHolder<String> fileName, long duration, String downloadingUrl, int type) {
        this.type = type;
        this.context = context;
        this.fileName = fileName;
        this.duration = duration;
        this.downloadingUrl = downloadingUrl;
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                Context context = this.context;
                ListHolder<String> originalNameHolder = this.fileName;
                long duration = this.duration;
                String downloadingUrl = this.downloadingUrl;
                // Incremented before the toast, so the first retry shows "1/5". The 5 is only
                // text: this runnable never compares retryCount against it.
                RecordingState.retryCount++;
                CustomToast.makeCustomToast(AppActivity.getAppContext(), "Retrying ("
                        + RecordingState.retryCount + "/5)", 3000, 3).show();
                String originalName = (String) originalNameHolder.value;
                // Fresh holders are used on every retry, so this recorder's output is not mixed
                // with that of an earlier attempt.
                ListHolder outputFile = new ListHolder();
                ListHolder inURL = new ListHolder();
                // The recording directory is looked up again on each retry.
                inURL.value = StorageUtils.getRecordingDirectory();
                ListHolder fileName = new ListHolder();
                fileName.value = originalName;
                StreamRecorder recorder = new StreamRecorder(downloadingUrl, inURL, fileName, outputFile, duration);
                // Recording runs on the IO scheduler. The subscriber is called on the main thread,
                // so it may touch UI and trigger a further retry.
                new RxObservable(recorder).subscribeOn(BackgroundSchedulers.IO).observeOn(MainThreadScheduler.get()).subscribe(new RecordingSubscriber(context, duration, outputFile, fileName, downloadingUrl));
                break;
            default:
                Context context2 = this.context;
                ListHolder<String> originalNameHolder2 = this.fileName;
                long duration2 = this.duration;
                String downloadingUrl2 = this.downloadingUrl;
                RecordingState.retryCount++;
                CustomToast.makeCustomToast(AppActivity.getAppContext(), "Retrying ("
                        + RecordingState.retryCount + "/5)", 3000, 3).show();
                String originalName2 = (String) originalNameHolder2.value;
                ListHolder outputFile2 = new ListHolder();
                ListHolder inURL2 = new ListHolder();
                inURL2.value = StorageUtils.getRecordingDirectory();
                ListHolder fileName2 = new ListHolder();
                fileName2.value = originalName2;
                StreamRecorder recorder2 = new StreamRecorder(downloadingUrl2, inURL2, fileName2, outputFile2, duration2);
                new RxObservable(recorder2).subscribeOn(BackgroundSchedulers.IO).observeOn(MainThreadScheduler.get()).subscribe(new RecordingSubscriber(context2, duration2, outputFile2, fileName2, downloadingUrl2));
                break;
        }
    }
}

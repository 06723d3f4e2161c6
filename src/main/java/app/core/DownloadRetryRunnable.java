/*
 * Retries a stream recording. Each run raises the shared retry counter in RecordingState, shows a
 * "Retrying (n/5)" toast, and starts a new StreamRecorder for the same URL, recording directory,
 * file name and duration. The recorder runs as a callable on the RxJava io scheduler. Its result
 * is delivered on the Android main thread to a RecordingSubscriber, which gets the same
 * output-file and file-name holders that were handed to the recorder. Both branches of the type
 * switch do identical work.
 */
package app.core;

import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import kotlin.jvm.internal.Ref;

import com.velbevel.devplayer.activities.AppActivity;

public final class DownloadRetryRunnable implements Runnable {
    /**
     * Picks the switch branch in run. Value 0 and every other value lead to the same retry steps.
     */
    public final int type;
    public final Context context;
    /**
     * Holder whose element is read at run time, so it gives the name stored when the retry fires
     * rather than when it was scheduled.
     */
    public final Ref.ObjectRef<String> fileName;
    public final long duration;
    public final String downloadingUrl;

    public DownloadRetryRunnable(Context context, Ref.ObjectRef<String> fileName, long duration, String downloadingUrl, int type) {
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
                Ref.ObjectRef<String> originalNameHolder = this.fileName;
                long duration = this.duration;
                String downloadingUrl = this.downloadingUrl;
                // The counter is static and shared by every retry. It is incremented before the
                // toast is built, so the toast shows the new value: 0 becomes 1 and reads
                // "Retrying (1/5)".
                RecordingState.retryCount++;
                CustomToast.makeCustomToast(AppActivity.getAppContext(), "Retrying ("
                        + RecordingState.retryCount + "/5)", 3000, 3).show();
                String originalName = originalNameHolder.element;
                // New holders are made for each attempt, so the recorder and the subscriber share
                // mutable slots. outputFile starts with no element, dir holds the recording
                // directory, and fileName starts as the original name.
                Ref.ObjectRef outputFile = new Ref.ObjectRef();
                Ref.ObjectRef dir = new Ref.ObjectRef();
                dir.element = StorageUtils.getRecordingDirectory();
                Ref.ObjectRef fileName = new Ref.ObjectRef();
                fileName.element = originalName;
                StreamRecorder recorder = new StreamRecorder(downloadingUrl, dir, fileName, outputFile, duration);
                // subscribeOn moves the recorder's call off the calling thread onto io. observeOn
                // brings the result back to the main thread for the subscriber.
                Observable.fromCallable(recorder).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RecordingSubscriber(context, duration, outputFile, fileName, downloadingUrl));
                break;
            default:
                Context context2 = this.context;
                Ref.ObjectRef<String> originalNameHolder2 = this.fileName;
                long duration2 = this.duration;
                String downloadingUrl2 = this.downloadingUrl;
                // Same steps as branch 0: the counter goes up before the toast text is built.
                RecordingState.retryCount++;
                CustomToast.makeCustomToast(AppActivity.getAppContext(), "Retrying ("
                        + RecordingState.retryCount + "/5)", 3000, 3).show();
                String originalName2 = originalNameHolder2.element;
                Ref.ObjectRef outputFile2 = new Ref.ObjectRef();
                Ref.ObjectRef dir2 = new Ref.ObjectRef();
                dir2.element = StorageUtils.getRecordingDirectory();
                Ref.ObjectRef fileName2 = new Ref.ObjectRef();
                fileName2.element = originalName2;
                StreamRecorder recorder2 = new StreamRecorder(downloadingUrl2, dir2, fileName2, outputFile2, duration2);
                // Same threading as branch 0: the work runs on io and the result is delivered on
                // the main thread.
                Observable.fromCallable(recorder2).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new RecordingSubscriber(context2, duration2, outputFile2, fileName2, downloadingUrl2));
                break;
        }
    }
}

package app.listeners

import app.core.ToastRunnable
import com.velbevel.devplayer.activities.ImportM3uActivity
import com.velbevel.super4k.R
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Subscribes to M3U content loading and delegates to M3uSaveSubscriber
 */
class M3uLoadSubscriber(private val activity: ImportM3uActivity) : Observer<Any> {

    override fun onSubscribe(d: Disposable) { }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        activity.runOnUiThread(ToastRunnable(activity, activity.getString(R.string.unable_load_file), 3000))
        activity.finish()
    }

    /**
     * Empty content counts as a load failure. The error is shown and the import screen closes.
     */
    override fun onNext(m3uContent: Any) {
        if (m3uContent.toString().isNotEmpty()) {
            // Content loaded, proceed to save
            val saveObservable = Observable.fromCallable(ActivityTask(m3uContent.toString(), activity))
            // The loaded content goes on to the save step. M3uSaveSubscriber handles both success
            // and an empty result, on the io thread, so the database writes keep off the main thread.
            saveObservable.subscribeOn(Schedulers.io())
                .subscribe(M3uSaveSubscriber(activity))
        } else {
            // Error loading file
            val errorMsg = activity.getString(R.string.unable_load_file)
            activity.runOnUiThread(ToastRunnable(activity, errorMsg, 3000))
            activity.finish()
        }
    }

    override fun onComplete() {

    }
}

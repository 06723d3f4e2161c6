package app.listeners

import com.velbevel.devplayer.activities.ImportM3uActivity
import com.velbevel.super4k.R

/**
 * Subscribes to M3U content loading and delegates to M3uSaveSubscriber
 */
class M3uLoadSubscriber(private val activity: ImportM3uActivity) : wa.c_2<String> {

    override fun a(d: ya.b_2) { }

    override fun onError(e: Throwable) {
        e.printStackTrace()
    }

    /**
     * Empty content counts as a load failure. The error is shown and the import screen closes.
     */
    override fun onNext(m3uContent: String) {
        if (m3uContent.isNotEmpty()) {
            // Content loaded, proceed to save
            val saveObservable = eb.b_2(ActivityTask(m3uContent, activity))
            // The loaded content goes on to the save step. M3uSaveSubscriber handles both success
            // and an empty result.
            saveObservable.d(jb.a_2.a)
                .a(xa.a_2.a())
                .b(M3uSaveSubscriber(activity))
        } else {
            // Error loading file
            val errorMsg = activity.getString(R.string.unable_load_file)
            activity.runOnUiThread(AddUserFragment(activity, errorMsg))
            activity.finish()
        }
    }

    override fun onComplete() {

    }
}

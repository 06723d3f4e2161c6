/*
 * Drives the external-player list screen from an RxJava stream. Subscribing hides the no-data
 * layout and the list and shows the progress bar, and completion hides the progress bar again.
 * Each emitted value is cast to Boolean. A true value with a non-empty filteredApps shows the list
 * bound to a new InstalledAppAdapter. A false value, an empty or null list, or an error passes
 * false to updateViewState.
 */
package app.listeners

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import app.ui.adapters.InstalledAppAdapter
import com.velbevel.devplayer.activities.ShowExternalPlayerListActivity
import com.velbevel.super4k.R

class ExternalPlayerListObserver(private val activity: ShowExternalPlayerListActivity) : Observer<Any> {

    override fun onSubscribe(d: Disposable) {
        activity.findViewById<View>(R.id.includeNoDataLayout)?.visibility = View.GONE
        activity.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = View.GONE
        activity.findViewById<View>(R.id.include_progress_bar)?.visibility = View.VISIBLE
    }

    override fun onComplete() {
        activity.findViewById<View>(R.id.include_progress_bar)?.visibility = View.GONE
    }

    override fun onError(e: Throwable) {
        e.printStackTrace()
        ShowExternalPlayerListActivity.updateViewState(activity, false)
    }

    override fun onNext(o: Any) {
        // Any emission that is not a Boolean throws ClassCastException here.
        val v = o as Boolean
        if (v && !activity.filteredApps.isNullOrEmpty()) {
            ShowExternalPlayerListActivity.updateViewState(activity, true)

            activity.findViewById<RecyclerView>(R.id.recyclerView)?.apply {
                layoutManager = LinearLayoutManager(activity.context)
                // The !! is covered by the isNullOrEmpty check above.
                adapter = InstalledAppAdapter(activity, activity.filteredApps!!, activity)
            }
        } else {
            ShowExternalPlayerListActivity.updateViewState(activity, false)
        }
    }
}

package app.ui

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

class DelayedSearchWatcherAlt(private val fragment: StreamFragment) : TextWatcher {
    
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    
    /**
     * Same 2000 ms debounce as DelayedSearchWatcher. Both share the fragment's handler and
     * runnable fields, so either watcher cancels the other's pending search.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Cancel the runnable, if there is one
        fragment.refreshRunnable?.let {
            fragment.handler?.removeCallbacks(it)
        }

        // Start a new handler
        fragment.handler = Handler(Looper.getMainLooper())
        // Start a new runnable
        val newRunnable = app.ui.SearchRunnable(fragment, s, 1)
        fragment.refreshRunnable = newRunnable

        // Post the new runnable
        fragment.handler?.postDelayed(newRunnable, 2000) // 2 seconds
    }
    
    override fun afterTextChanged(s: Editable) {}
}

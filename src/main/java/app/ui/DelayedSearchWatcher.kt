package app.ui

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

class DelayedSearchWatcher(private val fragment: StreamFragment) : TextWatcher {
    
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    
    /**
     * Debounce: each change cancels the pending search and posts a new one, so a search runs only
     * after 2000 ms without typing.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        // Cancel the runnable, if there is one
        fragment.refreshRunnable?.let {
            // Cancel through the old handler before replacing it, because removeCallbacks only
            // removes messages posted to that same handler.
            fragment.handler?.removeCallbacks(it)
        }

        // Start a new handler
        fragment.handler = Handler(Looper.getMainLooper())
        // Start a new runnable
        val newRunnable = SearchRunnable(fragment, s, 0)
        fragment.refreshRunnable = newRunnable

        // Post the new runnable
        fragment.handler?.postDelayed(newRunnable, 2000) // 2 seconds
    }
    
    override fun afterTextChanged(s: Editable) {}
}

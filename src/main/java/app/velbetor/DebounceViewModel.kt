/*
 * ViewModel holding progress and loading LiveData, a main-looper Handler, and public timerRunnable
 * and pendingCount fields. onCleared removes any posted timerRunnable, so it cannot fire after the
 * ViewModel is cleared.
 */
package app.velbetor

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel

class DebounceViewModel : ViewModel() {
    val progress = MutableLiveData<Float>()

    val loading = MutableLiveData<Boolean>()

    private var handler = Handler(Looper.getMainLooper())

    var timerRunnable: Runnable? = null

    var pendingCount = 0


    override fun onCleared() {
        timerRunnable?.let { handler?.removeCallbacks(it) }
        timerRunnable = null
    }
}

/*
 * RxJava Observer that compares a received version string with the current one. It reports through
 * UpdateCallback: false with the current code when the versions match or the value is empty,
 * otherwise true with the received code.
 */
package app.core

import app.callbacks.UpdateCallback
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class VersionObserver(private val currentVersionCode: String, private val callback: UpdateCallback) : Observer<Any> {

    override fun onError(e: Throwable) {
        e.printStackTrace()
    }

    override fun onNext(response: Any) {
        val versionCode = response as String
        // Compared against the passed current version
        if (versionCode.isEmpty() || versionCode == currentVersionCode) {
            callback.onUpdateChecked(false, currentVersionCode)
        } else {
            callback.onUpdateChecked(true, versionCode)
        }
    }

    override fun onSubscribe(d: Disposable) {

    }

    override fun onComplete() {

    }


}

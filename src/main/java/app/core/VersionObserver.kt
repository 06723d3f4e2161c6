package app.core

import app.interfaces.UpdateCallback
import wa.c_2
import ya.b_2

/**
 * Only the emitted string decides the result; an error is printed and the callback never fires.
 */
class VersionObserver(currentVersionCode: String, private val callback: UpdateCallback) : c_2 {

    override fun onError(e: Throwable) {
        e.printStackTrace()
    }

    override fun onNext(response: Any) {
        // A non-String emission throws ClassCastException here.
        val versionCode = response as String
        // Compared against the built-in version name
        if (versionCode.isEmpty() || versionCode == "1.3") {
            callback.onUpdateChecked(false, "1.3")
        } else {
            callback.onUpdateChecked(true, versionCode)
        }
    }

    override fun a(d: b_2) {

    }

    override fun onComplete() {

    }


}

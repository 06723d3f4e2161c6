package app.callbacks

/** The outcome of a login request (XtreamLoginCallback, ApiLoginCallback). */
interface LoginCallback {
    fun onSuccess()

    fun onError(error: String?)
}

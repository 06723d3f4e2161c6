package app.callbacks

/** The app-update check's answer: whether a newer version exists, and which version to show. */
interface UpdateCallback {
    fun onUpdateChecked(result: Boolean, version: String)
}

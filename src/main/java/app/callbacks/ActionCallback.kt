package app.callbacks

/** One action to run once a dialog (rename, sort, delete) has done its work. */
interface ActionCallback {
    fun onAction()
}

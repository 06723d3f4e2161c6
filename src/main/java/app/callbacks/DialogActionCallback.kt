package app.callbacks

/** Hands on the choice made in a dialog, as a number the caller defines (ResumeDialogHelper: 1 restart, 2 resume, 3 leave). */
interface DialogActionCallback {
    fun onAction(action: Int)
}

package app.callbacks

/** Two-button dialog answer: the first method confirms, the second cancels. */
interface ClearCallback {
    fun onConfirm()
    fun onCancel()
}

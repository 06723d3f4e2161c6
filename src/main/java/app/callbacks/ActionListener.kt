package app.callbacks

/** Told when a dialog's action (add to playlist, create playlist) has completed. */
interface ActionListener {
    fun onActionComplete()
}

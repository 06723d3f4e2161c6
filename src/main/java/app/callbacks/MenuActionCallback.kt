package app.callbacks

/** Told which entry of a small popup menu was picked (profile menu: 0 edit, 1 delete). */
interface MenuActionCallback {
    fun onMenuAction(action: Int)
}

package app.callbacks

/** Hands on one picked or resolved value (an item type, a URL). */
interface ItemActionListener {
    fun onItemSelected(value: String)
}

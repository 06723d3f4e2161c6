package app.callbacks

/** What a stream's options menu reports back to the row that opened it. */
interface ContextMenuListener {
    fun onFavouriteChanged(isFavourite: Boolean)
    fun onAddToPlaylist()
    fun onRefreshed()
    fun onDismissed()
}

package app.callbacks

/** The sort order picked in a sort dialog. */
fun interface SortSelectionCallback {
    fun onSortSelected(sort: Int)
}

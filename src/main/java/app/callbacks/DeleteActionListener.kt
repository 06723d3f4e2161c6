package app.callbacks

import app.models.DeleteRequest

/** A row's delete button was pressed in a list of delete options. */
interface DeleteActionListener {
    fun onDeleteClicked(item: DeleteRequest)
}

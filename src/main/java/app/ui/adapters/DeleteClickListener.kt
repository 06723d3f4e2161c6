package app.ui.adapters

import android.view.View
import app.models.DeleteRequest

/** The delete button of one DeleteItemAdapter row: hands that row's option to the adapter's listener. */
class DeleteClickListener(private val adapter: DeleteItemAdapter, private val item: DeleteRequest) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.listener.onDeleteClicked(item)
    }
}

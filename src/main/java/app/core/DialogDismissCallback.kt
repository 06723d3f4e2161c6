/*
 * Closes the wrapped dialog when the ActionListener reports its action complete.
 */
package app.core

import android.app.Dialog
import app.callbacks.ActionListener

class DialogDismissCallback(val dialog: Dialog) : ActionListener {

    override fun onActionComplete() {
        dialog.dismiss()
    }

}

/*
 * Confirming refreshes app data in "drop all" mode through AppUtils, and cancelling does nothing.
 */
package app.ui

import android.content.Context
import app.callbacks.ClearCallback
import app.core.AppUtils

class DropAllCallback(val context: Context) : ClearCallback {
    override fun onConfirm() {
        AppUtils.refreshData(context, "drop all")
    }

    override fun onCancel() {
    }
}

/*
 * Keeps one shared, non-cancelable loading dialog. Showing a new one first dismisses the current
 * one, so only the latest dialog is tracked.
 */
package app.core

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import com.velbevel.super4k.R

object LoadingDialog {

    var loadingDialog: Dialog? = null

    @JvmStatic
    fun showLoading(context: Context) {
        try {
            dismissLoading()
            val dialog = Dialog(context)
            loadingDialog = dialog
            dialog.apply {
                setContentView(R.layout.spinkitanimation)
                window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                window?.setGravity(Gravity.CENTER)
                setCancelable(false)
                show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dismissLoading() {
        try {
            // Only a showing dialog is dismissed, and the reference is kept afterwards. Errors
            // from either method are printed, not thrown.
            loadingDialog?.takeIf { it.isShowing }?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

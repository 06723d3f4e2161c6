/*
 * Handles two LoginFragment clicks selected by mode. Mode 1 starts VPNConnectActivity. Any other
 * mode toggles the fragment's isChecked flag and applies the matching transformation to et_p2.
 */
package app.ui

import android.content.Intent
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText
import com.velbevel.devplayer.vpn.activties.VPNConnectActivity
import com.velbevel.super4k.R

/** LoginFragment's clicks: 0 the eye icon shows or hides the password, 1 the VPN button. */
class VisibilityClickListener(private val fragment: LoginFragment, private val mode: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        if (mode == 1) {
            fragment.startActivity(Intent(fragment.requireContext(), VPNConnectActivity::class.java))
            return
        }
        // The flag is flipped before it is read, so a tap from false shows the password as plain
        // text.
        fragment.isChecked = !fragment.isChecked
        // If et_p2 is absent, only the flag changes.
        fragment.requireView().findViewById<EditText?>(R.id.et_p2)?.transformationMethod =
            if (fragment.isChecked) HideReturnsTransformationMethod.getInstance()
            else PasswordTransformationMethod.getInstance()
    }
}

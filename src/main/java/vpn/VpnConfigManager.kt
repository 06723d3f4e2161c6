/*
 * Stores the auto-connect checkbox and a model's user name, password and login type as private
 * shared preferences, with each write applied asynchronously through apply().
 */
package vpn

import android.content.Context
import xyz.velbevel.openvpn.VPNModel

/** Writes the VPN screen's choices to vpn_sharedpref, where VPNConnectActivity reads them back. */
object VpnConfigManager {

    @JvmStatic
    fun saveCheckboxState(context: Context, isChecked: Boolean) {
        context.getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE).edit()
            .putBoolean("auto_connect", isChecked).apply()
    }

    @JvmStatic
    fun saveModel(context: Context, model: VPNModel?) {
        // A null model writes nothing, so any credentials saved earlier stay as they were.
        if (model == null) return
        context.getSharedPreferences("vpn_sharedpref", Context.MODE_PRIVATE).edit()
            .putString("username", model.username)
            .putString("password", model.password)
            .putInt("login_type", model.authType)
            .apply()
    }
}

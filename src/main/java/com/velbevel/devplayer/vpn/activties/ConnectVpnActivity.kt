/*
 * Connects to the VPN described by the VpnModel passed in the intent extra "model". It copies that
 * model into a VPNModel and hands it to a VpnConnectionManager. The manager's callback reports
 * connection changes and messages, and each one is posted to the UI thread as a
 * ConnectVpnStatusRunnable. Pause and resume are passed on to the manager. The screen closes
 * straight away if the extra is missing. Of the VpnStatus listener methods, only updateState does
 * anything.
 */
package com.velbevel.devplayer.vpn.activties

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.core.ThemeHelper
import app.listeners.BaseActivity
import app.listeners.TaskRunnable
import app.vpn.listeners.ConnectVpnClickListener
import app.vpn.listeners.ConnectVpnStatusRunnable
import com.velbevel.devplayer.vpn.models.VpnModel
import com.velbevel.super4k.R
import com.skyfishjy.library.RippleBackground
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.VpnStatus
import vpn.connection.VpnConnectionCallback
import vpn.connection.VpnConnectionManager
import xyz.velbevel.openvpn.VPNModel

class ConnectVpnActivity : BaseActivity(),
    VpnStatus.StateListener,
    VpnStatus.ByteCountListener {
    var vpnProfile: VPNModel? = null
    /**
     * Set from onConnectionChanged, so it mirrors the most recent state the manager reported.
     */
    @JvmField var isConnected = false
    @JvmField var vpnManager: VpnConnectionManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_connect_vpn)

        findViewById<TextView?>(R.id.tv_title)?.text = getString(R.string.vpn_status)

        findViewById<ImageView?>(R.id.ivBack)?.setOnClickListener(
            ConnectVpnClickListener(this, 0)
        )
        findViewById<RelativeLayout?>(R.id.rlConnect)?.setOnClickListener(
            ConnectVpnClickListener(this, 1)
        )

        val vpnModel: VpnModel? = intent?.getParcelableExtra("model")
        if (vpnModel != null) {
            vpnProfile = VPNModel()
            vpnProfile?.apply {
                certificateType = vpnModel.certificateType
                username = vpnModel.username
                password = vpnModel.password
                filePath = vpnModel.filePath
                // The package name is fixed here and is not taken from the incoming model.
                packageName = "com.velbevel.super4k"
                fileName = vpnModel.fileName
            }
            startConnection()
        } else {
            // This closes the screen when there is no model, so startConnection is never called.
            super.finish()
        }
    }

    fun startConnection() {
        // A new manager is created on every call, and the previous reference is dropped.
        vpnManager = VpnConnectionManager(this, applicationContext, vpnProfile)
        vpnManager?.start()

        vpnManager?.callback = object : VpnConnectionCallback {
            override fun onResult(status: Boolean) {
            }

            // Both branches show the touch_connect text. A disconnect also stops the ripple, shows
            // "FAILED" and runs a TaskRunnable with the init_fail message.
            override fun onConnectionChanged(connected: Boolean) {
                isConnected = connected
                if (isConnected) {
                    runOnUiThread(
                        ConnectVpnStatusRunnable(getString(R.string.touch_connect), this@ConnectVpnActivity)
                    )
                } else {
                    runOnUiThread(
                        ConnectVpnStatusRunnable(getString(R.string.touch_connect), this@ConnectVpnActivity)
                    )
                    findViewById<RippleBackground?>(R.id.pulsator)?.stopRippleAnimation()
                    runOnUiThread(ConnectVpnStatusRunnable("FAILED", this@ConnectVpnActivity))

                    runOnUiThread(
                        TaskRunnable(
                            this@ConnectVpnActivity,
                            getString(R.string.init_fail)
                        )
                    )
                }
            }

            override fun onStatus(message: String?) {
                runOnUiThread(ConnectVpnStatusRunnable(message, this@ConnectVpnActivity))
            }
        }
    }

    override fun setConnectedVPN(s: String?) {
    }

    override fun updateByteCount(inBytes: Long, outBytes: Long, diffIn: Long, diffOut: Long) {
    }

    override fun updateState(
        state: String?,
        logmessage: String?,
        localizedResId: Int,
        level: ConnectionStatus?,
        intent: Intent?
    ) {
        // Unlike the other calls, this one passes the activity first and the state second.
        runOnUiThread(ConnectVpnStatusRunnable(this, state))
    }

    override fun m0(message: String?) {
    }

    override fun onPause() {
        super.onPause()
        // vpnManager is null until startConnection has run, so pausing or resuming before then
        // does nothing.
        vpnManager?.pause()
    }

    override fun onResume() {
        super.onResume()
        vpnManager?.resume()
    }

    override fun finish() {
        super.finish()
    }

    /**
     * Level 2 shows the green circle, and every other value shows red. For example, a level of 0
     * or 3 both give red.
     */
    fun updateStatusIcon(level: Int) {
        findViewById<ImageView>(R.id.ivVpnStatus)?.apply {
            this.setImageDrawable(
                when (level) {
                    2 -> {
                        ContextCompat.getDrawable(
                            this@ConnectVpnActivity,
                            R.drawable.ic_circle_green
                        )
                    }

                    else -> {
                        ContextCompat.getDrawable(
                            this@ConnectVpnActivity,
                            R.drawable.ic_circle_red
                        )
                    }
                }
            )
        }
    }

    fun showStatus(status: String?) {
        runOnUiThread(ConnectVpnStatusRunnable(status, this))
    }
}

package vpn.connection

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.listeners.TaskRunnable
import de.blinkt.openvpn.core.ConfigParser
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.OpenVPNThread
import de.blinkt.openvpn.core.VpnStatus
import vpn.ConnectionStateListener
import xyz.velbevel.openvpn.VPNModel
import java.io.InputStreamReader
import java.net.URL

/**
 * Starts and stops the VPN for a VPNModel, and passes OpenVPN's state strings on: to the callback,
 * and through TaskRunnable (CONNECTED and AUTH_FAILED) to onConnectionChanged. It listens to
 * VpnStatus from a start, and between resume() and pause().
 */
class VpnConnectionManager(
    val activity: Activity,
    val context: Context,
    val vpnModel: VPNModel?
) : VpnStatus.StateListener, VpnStatus.ByteCountListener {
    var callback: VpnConnectionCallback? = null
    var stateListener: ConnectionStateListener? = null

    /** Disconnects a running VPN, otherwise starts one. */
    fun connect() {
        if (VpnStatus.isVPNActive()) disconnect() else start()
    }

    /**
     * Reads the .ovpn (a picked file's Uri, an http URL, or a path) off the main thread and starts
     * OpenVPN with the model's credentials; onResult(false) when it can't be read.
     */
    fun start() {
        Thread {
            try {
                val model = vpnModel!!
                val path = model.configPath ?: model.filePath
                val input = when {
                    model.configUri != null -> context.contentResolver.openInputStream(model.configUri)!!
                    path!!.startsWith("http") -> URL(path).openStream()
                    else -> java.io.File(path).inputStream()
                }
                val parser = ConfigParser()
                InputStreamReader(input).use { parser.parseConfig(it) }
                val profile = parser.convertProfile()
                profile.mName = model.profileName ?: model.fileName
                if (model.authType != 3) profile.mUsername = model.username
                profile.mPassword = model.password
                OpenVPNThread.start(profile)
                resume()
                callback?.onResult(true)
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.onResult(false)
            }
        }.start()
    }

    fun disconnect() {
        OpenVPNThread.stop()
    }

    fun pause() {
        VpnStatus.removeStateListener(this)
        VpnStatus.removeByteCountListener(this)
    }

    fun resume() {
        VpnStatus.addStateListener(this)
        VpnStatus.addByteCountListener(this)
    }

    /** The user must give a user name and password: the waiting connection is ended for a new try. */
    fun requestCredentials() {
        OpenVPNThread.stop()
    }

    fun onConnectionChanged(connected: Boolean) {
        callback?.onConnectionChanged(connected)
        stateListener?.onConnectionStateChanged(connected)
    }

    override fun updateState(
        state: String?,
        logmessage: String?,
        localizedResId: Int,
        level: ConnectionStatus?,
        intent: Intent?
    ) {
        if (state == null) return
        activity.runOnUiThread(TaskRunnable(this, state))
        callback?.onStatus(state)
    }

    override fun setConnectedVPN(uuid: String?) {
    }

    override fun updateByteCount(inBytes: Long, outBytes: Long, diffIn: Long, diffOut: Long) {
    }
}

/*
 * Shows a VPN profile screen that restores saved credentials and options, then starts a VPN
 * connection and tracks whether it is up. onCreate fills the fields from the "vpn_sharedpref"
 * preferences, wires click, focus, check and radio listeners, and builds a VpnConnectionManager
 * that reports state back through onConnectionStateChanged. startConnection builds a second
 * manager, connects it, and routes its result and status text to the UI through TaskRunnable. The
 * lifecycle methods pause and resume the current manager, and onStop unregisters it from
 * VpnStatus. Both the callback path and the state-listener path update the button label and
 * isConnected through updateConnectButton.
 */
package com.velbevel.devplayer.vpn.activties

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.core.AppUtils
import app.core.ButtonFocusListener
import app.core.ThemeHelper
import app.listeners.BaseActivity
import app.listeners.TaskRunnable
import app.listeners.ThemeVpnRadioListener
import app.vpn.listeners.VpnConnectCheckedListener
import app.vpn.listeners.VpnConnectClickListener
import app.vpn.listeners.VpnConnectFileListener
import com.velbevel.super4k.R
import com.skyfishjy.library.RippleBackground
import de.blinkt.openvpn.core.VpnStatus
import vpn.ConnectionStateListener
import vpn.connection.VpnConnectionCallback
import vpn.connection.VpnConnectionManager
import xyz.velbevel.openvpn.VPNModel

class VPNConnectActivity : BaseActivity(), ConnectionStateListener {

    companion object {
        /**
         * Companion field shared by every instance; it is passed as-is, possibly null, to each
         * VpnConnectionManager built here.
         */
        @JvmField var vpnModel: VPNModel? = null
    }

    /**
     * Holds the onCreate manager, which has stateListener set, until startConnection replaces it
     * with one that uses callback instead.
     */
    @JvmField var vpnConnector: VpnConnectionManager? = null
    /**
     * Written only by updateConnectButton, so it always matches the button label.
     */
    @JvmField var isConnected = false
    @JvmField var fileUri: Uri? = null

    /**
     * Created during construction because AndroidX requires result launchers to be registered
     * before the activity reaches STARTED; results go to VpnConnectFileListener with code 0.
     */
    @JvmField val filePickerLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        VpnConnectFileListener(this, 0)
    )

    /**
     * Starts the ripple, shows the loading text on the UI thread, then replaces vpnConnector with
     * a fresh manager and connects it.
     */
    fun startConnection() {
        findViewById<RippleBackground?>(R.id.pulsator)?.startRippleAnimation()
        runOnUiThread(TaskRunnable(getString(R.string.loading), this))
        vpnConnector = VpnConnectionManager(this, applicationContext, vpnModel)
        vpnConnector?.connect()
        vpnConnector?.callback = object : VpnConnectionCallback {
            override fun onResult(isSuccess: Boolean) {
                // Only a failed result shows a message; progress text arrives through onStatus.
                if (!isSuccess) {
                    runOnUiThread(TaskRunnable("FAILED", this@VPNConnectActivity))
                }

            }

            override fun onConnectionChanged(connected: Boolean) {
                updateConnectButton(connected)
            }

            override fun onStatus(status: String?) {
                runOnUiThread(TaskRunnable(status, this@VPNConnectActivity))
            }
        }
    }


    /**
     * Maps the flag to the label, e.g. true shows R.string.disconnect and stores isConnected =
     * true; false restores R.string.connect.
     */
    fun updateConnectButton(isConnected: Boolean) {
        findViewById<Button>(R.id.btn_positive)?.text = getText(
            if (isConnected)
                R.string.disconnect
            else
                R.string.connect
        )
        this.isConnected = isConnected
    }


    /**
     * A null editText makes every step a no-op; otherwise it shows the required-field error and
     * shakes the field. It then requests focus in both normal and touch mode so the field gets
     * focus in either input mode.
     */
    fun showFieldError(editText: EditText?) {
        editText?.error = getString(R.string.required)
        editText?.apply {
            val shake = AnimationUtils.loadAnimation(this@VPNConnectActivity, R.anim.shake)
            startAnimation(shake)
        }
        editText?.requestFocus()
        editText?.requestFocusFromTouch()
    }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied before setContentView so the inflated layout uses it.
        ThemeHelper.applyTheme(this)
        setContentView(R.layout.activity_v_p_n_connect)

        findViewById<TextView?>(R.id.tv_title)?.text = getString(R.string.vpn_profile)
        findViewById<Button?>(R.id.btn_positive)?.text = getString(R.string.connect)
        // Every VpnConnectClickListener gets this activity plus an integer code; the code is the
        // only thing that differs between the back, positive, negative and browse handlers.
        findViewById<ImageView?>(R.id.ivBack)?.setOnClickListener(VpnConnectClickListener(this, 0))
        findViewById<Button?>(R.id.btn_positive)?.setOnClickListener(
            VpnConnectClickListener(
                this,
                1
            )
        )
        findViewById<Button?>(R.id.btn_negative)?.setOnClickListener(
            VpnConnectClickListener(
                this,
                2
            )
        )
        findViewById<Button?>(R.id.button_browse)?.setOnClickListener(
            VpnConnectClickListener(
                this,
                3
            )
        )

        findViewById<Button?>(R.id.btn_positive)?.onFocusChangeListener =
            ButtonFocusListener(findViewById(R.id.btn_positive), this)
        findViewById<Button?>(R.id.btn_negative)?.onFocusChangeListener =
            ButtonFocusListener(findViewById(R.id.btn_negative), this)
        findViewById<Button?>(R.id.button_browse)?.onFocusChangeListener =
            ButtonFocusListener(findViewById(R.id.button_browse), this)


        // The URL field is restored from "path" unless scoped storage is active and
        // certificateType is not "url"; e.g. scoped storage with type "file" leaves the field
        // empty.
        if (!AppUtils.isScopedStorage() || getSharedPreferences(
                "vpn_sharedpref",
                MODE_PRIVATE
            ).getString("certificateType", "url") == "url"
        ) {
            findViewById<EditText?>(R.id.editTextUrl)?.setText(
                getSharedPreferences("vpn_sharedpref", MODE_PRIVATE).getString(
                    "path",
                    ""
                )
            )
        }
        // Missing keys fall back to empty strings for username and password and to false for
        // auto_connect.
        findViewById<EditText?>(R.id.editTextUsername)?.setText(
            getSharedPreferences(
                "vpn_sharedpref",
                MODE_PRIVATE
            ).getString("username", "")
        )
        findViewById<EditText?>(R.id.editTextPassword)?.setText(
            getSharedPreferences(
                "vpn_sharedpref",
                MODE_PRIVATE
            ).getString("password", "")
        )
        findViewById<CheckBox?>(R.id.checkbox)?.isChecked =
            getSharedPreferences("vpn_sharedpref", MODE_PRIVATE).getBoolean(
                "auto_connect",
                false
            )
        // The listener is attached after isChecked is restored, so restoring the saved value does
        // not trigger it.
        findViewById<CheckBox?>(R.id.checkbox)?.setOnCheckedChangeListener(
            VpnConnectCheckedListener(
                this
            )
        )

        // The group listener is set before the performClick calls below, so restoring the saved
        // login type runs through ThemeVpnRadioListener.
        findViewById<RadioGroup?>(R.id.radioGroupFile)?.setOnCheckedChangeListener(
            ThemeVpnRadioListener(this)
        )

        // Get the value from SharedPreferences and set the appropriate radio button
        val loginType = getSharedPreferences("vpn_sharedpref", MODE_PRIVATE).getInt(
            "login_type", 1
        )

        // Set the radio button based on the login type
        when (loginType) {
            // login_type 3 selects the private-key option and 2 selects radio_yes; any other
            // value, including the default 1, selects radio_no.
            3 -> findViewById<RadioButton>(R.id.radioPrivateKey).performClick()
            2 -> findViewById<RadioButton?>(R.id.radio_yes)?.performClick()
            else -> findViewById<RadioButton?>(R.id.radio_no)?.performClick()
        }

        // A manager is built without connecting, so pause, resume and state reports work before
        // the user starts a connection.
        vpnConnector = VpnConnectionManager(this, applicationContext, vpnModel).also {
            it.stateListener = this
        }

        findViewById<TextView?>(R.id.tv_time)?.visibility = View.GONE
        findViewById<TextView?>(R.id.tv_date)?.visibility = View.GONE


        hideLayouts(findViewById(R.id.rl_ads), findViewById(R.id.rl_ads2))
    }

    override fun onPause() {
        super.onPause()
        vpnConnector?.pause()
    }

    override fun onResume() {
        super.onResume()
        // Failures from resume or from applying the orientation are printed and ignored, so
        // onResume does not crash.
        try {
            vpnConnector?.resume()
            AppUtils.applyOrientation(resources.configuration.orientation, this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onStop() {

        super.onStop()
        // Unregisters from VpnStatus the manager current at stop time, both as a state listener
        // and as a byte-count listener.
        vpnConnector?.let { connector ->
            VpnStatus.removeStateListener(connector)
            VpnStatus.removeByteCountListener(connector)
        }

    }


    /**
     * Called by the onCreate manager through its stateListener.
     */
    override fun onConnectionStateChanged(isConnected: Boolean) {
        updateConnectButton(isConnected)
    }

}

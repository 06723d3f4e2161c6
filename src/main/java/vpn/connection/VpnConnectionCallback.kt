package vpn.connection

/** What a VpnConnectionManager tells its screen about one connection. */
interface VpnConnectionCallback {
    /** false when the connection could not be started (the profile could not be read). */
    fun onResult(isSuccess: Boolean)

    fun onConnectionChanged(connected: Boolean)

    /** Each OpenVPN state string ("CONNECTED", "AUTH_FAILED", "NOPROCESS", ...). */
    fun onStatus(status: String?)
}

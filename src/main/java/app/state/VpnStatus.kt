package app.state

/** Whether the VPN is connected, as the status updates last said. */
object VpnStatus {
    var isConnected = false
}

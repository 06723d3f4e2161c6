/*
 * Callback that receives a single Boolean: whether the VPN is connected.
 */
package vpn

interface ConnectionStateListener {
    fun onConnectionStateChanged(isConnected: Boolean)
}

// Stand-in for OpenVPN for Android's de.blinkt.openvpn.core.ConnectionStatus (the VPN service is a
// device-level host that can't run here): the levels that go with the state strings of VpnStatus.
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_START,
    LEVEL_CONNECTING_SERVER_REPLIED,
    LEVEL_WAITING_FOR_USER_INPUT,
    LEVEL_CONNECTED,
    LEVEL_AUTH_FAILED,
    LEVEL_NOTCONNECTED
}

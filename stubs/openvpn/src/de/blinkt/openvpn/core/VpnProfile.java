// Stand-in for OpenVPN for Android's de.blinkt.openvpn.VpnProfile, kept beside the rest of the
// stand-in (the VPN service is a device-level host that can't run here): the parts of a profile
// that the stand-in connection (OpenVPNThread) reads.
package de.blinkt.openvpn.core;

public class VpnProfile {
    public static final int TYPE_CERTIFICATES = 0;
    public static final int TYPE_USERPASS = 3;

    public String mName;
    public String mServerName;
    public String mServerPort = "1194";
    public int mAuthenticationType = TYPE_CERTIFICATES;
    public String mUsername;
    public String mPassword;

    public boolean isUserPWAuth() {
        return mAuthenticationType == TYPE_USERPASS;
    }
}

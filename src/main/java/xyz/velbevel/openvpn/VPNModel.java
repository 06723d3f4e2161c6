package xyz.velbevel.openvpn;

import android.net.Uri;

/**
 * What a VPN connection is started from: the .ovpn (configPath as a path or http URL, configUri
 * for a picked file, or filePath for a saved certificate), the credentials and authType (1 none,
 * 2 user name and password, 3 password only).
 */
public class VPNModel {
    public String configPath;
    public String profileName;
    public String packageName;
    public String certificateType;
    public Uri configUri;
    public String username;
    public String password;
    public int authType;
    public String filePath;
    public String fileName;
}

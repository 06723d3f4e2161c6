// Stand-in for OpenVPN for Android's de.blinkt.openvpn.core.ConfigParser (the VPN service is a
// device-level host that can't run here): reads a .ovpn text and keeps what the stand-in
// connection uses: the first "remote host [port]" and whether "auth-user-pass" asks for a user
// name and password. Inline blocks (<ca>...</ca>) and other directives are read past.
package de.blinkt.openvpn.core;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String reason) {
            super(reason);
        }
    }

    private String remoteHost;
    private String remotePort;
    private boolean authUserPass;

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader br = new BufferedReader(reader);
        String inlineEnd = null;
        for (String line; (line = br.readLine()) != null; ) {
            line = line.trim();
            if (inlineEnd != null) {
                if (line.equals(inlineEnd)) inlineEnd = null;
                continue;
            }
            if (line.isEmpty() || line.startsWith("#") || line.startsWith(";")) continue;
            if (line.startsWith("<") && line.endsWith(">")) {
                inlineEnd = "</" + line.substring(1);
                continue;
            }
            String[] args = line.split("\\s+");
            if (args[0].equals("remote") && remoteHost == null) {
                if (args.length < 2) throw new ConfigParseError("remote needs a host");
                remoteHost = args[1];
                if (args.length > 2) remotePort = args[2];
            } else if (args[0].equals("auth-user-pass")) {
                authUserPass = true;
            }
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        if (remoteHost == null) throw new ConfigParseError("No remote in the configuration");
        VpnProfile np = new VpnProfile();
        np.mServerName = remoteHost;
        if (remotePort != null) np.mServerPort = remotePort;
        if (authUserPass) np.mAuthenticationType = VpnProfile.TYPE_USERPASS;
        return np;
    }
}

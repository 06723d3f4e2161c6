// Stand-in for OpenVPN for Android's de.blinkt.openvpn.core.OpenVPNThread, the running OpenVPN
// process (the VPN service is a device-level host that can't run here). It moves no traffic; it
// plays the connection and the server's account check, and reports the library's state strings
// through VpnStatus, on its own thread:
//   - a profile with "auth-user-pass" and no user name or password: "USER_VPN_PASSWORD", and it
//     waits (until stop());
//   - with both: "AUTH", then "CONNECTED" when the pair is an account of the server, else
//     "AUTH_FAILED" and the process ends;
//   - a profile without "auth-user-pass" (certificates only): "CONNECTED";
//   - stop() ends a running or waiting connection: "NOPROCESS".
// The server's accounts are the "username|password" lines of the file named by the system
// property openvpn.accounts, by default stubs/openvpn/data/accounts.txt (from the repository
// root); '#' lines are read past. A file that can't be read accepts no one.
package de.blinkt.openvpn.core;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class OpenVPNThread implements Runnable {
    private static OpenVPNThread current;
    private final VpnProfile profile;

    private OpenVPNThread(VpnProfile profile) {
        this.profile = profile;
    }

    /** Starts a connection with the profile, ending the one before. */
    public static synchronized void start(VpnProfile profile) {
        stop();
        current = new OpenVPNThread(profile);
        VpnStatus.updateStateString("VPN_GENERATE_CONFIG", "", 0, ConnectionStatus.LEVEL_START);
        new Thread(current, "OpenVPN").start();
    }

    public static synchronized void stop() {
        if (current != null) {
            current = null;
            VpnStatus.updateStateString("NOPROCESS", "No process running", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        }
    }

    @Override
    public void run() {
        if (profile.isUserPWAuth()) {
            if (isEmpty(profile.mUsername) || isEmpty(profile.mPassword)) {
                report("USER_VPN_PASSWORD", "", ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
                return;
            }
            report("AUTH", "", ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
            if (!isAccount(profile.mUsername, profile.mPassword)) {
                synchronized (OpenVPNThread.class) {
                    if (current == this) {
                        current = null;
                        VpnStatus.updateStateString("AUTH_FAILED", "", 0, ConnectionStatus.LEVEL_AUTH_FAILED);
                    }
                }
                return;
            }
        }
        report("CONNECTED", "SUCCESS," + profile.mServerName + "," + profile.mServerPort, ConnectionStatus.LEVEL_CONNECTED);
    }

    /** Reports a state unless this connection was stopped meanwhile. */
    private void report(String state, String msg, ConnectionStatus level) {
        synchronized (OpenVPNThread.class) {
            if (current == this) VpnStatus.updateStateString(state, msg, 0, level);
        }
    }

    private static boolean isAccount(String username, String password) {
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("openvpn.accounts", "stubs/openvpn/data/accounts.txt")))) {
                String[] f = line.split("\\|");
                if (!line.startsWith("#") && f.length >= 2 && f[0].equals(username) && f[1].equals(password)) return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}

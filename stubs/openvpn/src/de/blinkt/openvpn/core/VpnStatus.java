// Stand-in for OpenVPN for Android's de.blinkt.openvpn.core.VpnStatus (the VPN service is a
// device-level host that can't run here): the state broadcast the app listens to, with only the
// members it uses. As in the library, a listener added late is told the last state at once.
package de.blinkt.openvpn.core;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);

        /** A member of the library build the app bundled, known only by this name; never called here. */
        default void m0(String message) {
        }
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    private static final List<StateListener> stateListener = new CopyOnWriteArrayList<>();
    private static final List<ByteCountListener> byteCountListener = new CopyOnWriteArrayList<>();
    private static String mLaststate = "NOPROCESS";
    private static String mLaststatemsg = "";
    private static ConnectionStatus mLastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    public static synchronized void addStateListener(StateListener sl) {
        if (!stateListener.contains(sl)) {
            stateListener.add(sl);
            sl.updateState(mLaststate, mLaststatemsg, 0, mLastLevel, null);
        }
    }

    public static void removeStateListener(StateListener sl) {
        stateListener.remove(sl);
    }

    public static void addByteCountListener(ByteCountListener bl) {
        if (!byteCountListener.contains(bl)) byteCountListener.add(bl);
    }

    public static void removeByteCountListener(ByteCountListener bl) {
        byteCountListener.remove(bl);
    }

    public static synchronized void updateStateString(String state, String msg, int resid, ConnectionStatus level) {
        mLaststate = state;
        mLaststatemsg = msg;
        mLastLevel = level;
        for (StateListener sl : stateListener) sl.updateState(state, msg, resid, level, null);
    }

    /** True from the start of a connection until it fails or stops. */
    public static boolean isVPNActive() {
        return mLastLevel != ConnectionStatus.LEVEL_AUTH_FAILED && mLastLevel != ConnectionStatus.LEVEL_NOTCONNECTED;
    }
}

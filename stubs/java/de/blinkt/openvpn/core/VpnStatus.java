// Stand-in for ics-openvpn (de.blinkt.openvpn), a VPN engine being a device: it takes the profile
// that the app builds and moves through the states that the app's wrapper listens for, on the
// app's own calls (no real tunnel). Only the members the app calls.
package de.blinkt.openvpn.core;

import android.content.Intent;

import java.util.LinkedList;

/**
 * The engine's state and traffic counters, passed to whoever listens. A new state listener is told
 * the current state at once.
 */
public class VpnStatus {

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);
    }

    public interface ByteCountListener {
        void updateByteCount(long in, long out, long diffIn, long diffOut);
    }

    private static final LinkedList<StateListener> stateListeners = new LinkedList<>();
    private static final LinkedList<ByteCountListener> byteCountListeners = new LinkedList<>();

    private static String lastState = "NOPROCESS";
    private static String lastStateMessage = "";
    private static int lastStateResId = de.blinkt.openvpn.R.string.state_disabled;
    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static long lastIn;
    private static long lastOut;

    private VpnStatus() {
    }

    public static synchronized void addStateListener(StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
            listener.updateState(lastState, lastStateMessage, lastStateResId, lastLevel, new Intent());
        }
    }

    public static synchronized void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static synchronized void addByteCountListener(ByteCountListener listener) {
        if (!byteCountListeners.contains(listener)) {
            byteCountListeners.add(listener);
        }
    }

    public static synchronized void removeByteCountListener(ByteCountListener listener) {
        byteCountListeners.remove(listener);
    }

    public static synchronized ConnectionStatus getLastLevel() {
        return lastLevel;
    }

    public static synchronized void updateStateString(String state, String message, int resId, ConnectionStatus level) {
        lastState = state;
        lastStateMessage = message;
        lastStateResId = resId;
        lastLevel = level;
        for (StateListener listener : new LinkedList<>(stateListeners)) {
            listener.updateState(state, message, resId, level, new Intent());
        }
    }

    /**
     * Takes the totals since the tunnel started and passes on the totals and the change since the
     * last call.
     */
    public static synchronized void updateByteCount(long in, long out) {
        // Totals that went down belong to a new tunnel, so they count from zero
        long diffIn = in >= lastIn ? in - lastIn : in;
        long diffOut = out >= lastOut ? out - lastOut : out;
        lastIn = in;
        lastOut = out;
        for (ByteCountListener listener : new LinkedList<>(byteCountListeners)) {
            listener.updateByteCount(in, out, diffIn, diffOut);
        }
    }
}

// Stand-in for ics-openvpn's VpnStatus: the in-process registry of state listeners that
// OpenVPNService reports its levels to, on the main thread.
package de.blinkt.openvpn.core;

import java.util.ArrayList;
import java.util.List;

public class VpnStatus {
    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);

        void setConnectedVPN(String uuid);
    }

    private static final List<StateListener> listeners = new ArrayList<>();

    public static synchronized void addStateListener(StateListener listener) {
        // Unlike ics-openvpn, a new listener gets no replay of the last state.
        listeners.add(listener);
    }

    public static synchronized void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    private static synchronized List<StateListener> copy() {
        return new ArrayList<>(listeners);
    }

    static void updateState(ConnectionStatus level) {
        for (StateListener listener : copy()) {
            listener.updateState(level.name(), level.name(), 0, level);
        }
    }

    static void setConnectedVPN(String uuid) {
        for (StateListener listener : copy()) {
            listener.setConnectedVPN(uuid);
        }
    }
}

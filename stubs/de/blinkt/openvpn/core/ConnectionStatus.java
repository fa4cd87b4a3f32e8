// Stand-in for ics-openvpn's ConnectionStatus: the engine levels the app maps to its own states.
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_START,
    LEVEL_WAITING_FOR_USER_INPUT,
    LEVEL_CONNECTING_NO_SERVER_REPLY_YET,
    LEVEL_CONNECTING_SERVER_REPLIED,
    LEVEL_CONNECTED,
    /**
     * Lacks ics-openvpn's paused, no-network, auth-failed and unknown levels.
     */
    LEVEL_NOTCONNECTED
}

// Stand-in for ics-openvpn's Connection: one server entry of a profile (plain data).
package de.blinkt.openvpn.core;

import java.io.Serializable;

public class Connection implements Serializable {
    /**
     * Starts null here; ics-openvpn gives the server name and port defaults.
     */
    public String mServerName;
    public String mServerPort;
    public int mConnectTimeout;
    public boolean mUseUdp = true;
}

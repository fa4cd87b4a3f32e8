// Stand-in for the ics-openvpn fork's VpnProfile: the settings handed to OpenVPNService (plain data).
package de.blinkt.openvpn.core;

import java.io.Serializable;
import java.util.HashSet;

public class VpnProfile implements Serializable {
    public String mName;
    /**
     * Empty by default; ics-openvpn starts a profile with one connection.
     */
    public Connection[] mConnections = new Connection[0];
    public String mConnectRetry;
    public String mConnectRetryMax;
    /** Per-app setting: these packages are kept out of the tunnel, or are the only ones in it. */
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();
    /** True: mAllowedAppsVpn lists apps kept out (empty = every app uses the tunnel). */
    public boolean mAllowedAppsVpnAreDisallowed = true;
}

// Stand-in for the ics-openvpn fork's OpenVPNService (native engine): no tunnel is built. Started
// with a profile it reports LEVEL_START, LEVEL_CONNECTING_NO_SERVER_REPLY_YET, then LEVEL_CONNECTED
// if the first connection's server name resolves, else LEVEL_NOTCONNECTED. The action
// "com.swift.vpn.ACTION_STOP" reports LEVEL_NOTCONNECTED. The outcome comes after a short delay;
// reports go to VpnStatus on the main thread.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.net.InetAddress;

public class OpenVPNService extends VpnService {
    static final String EXTRA_PROFILE = "de.blinkt.openvpn.core.PROFILE";

    private static VpnProfile lastProfile;

    /** The outcome comes this long after the connecting levels, as reaching a server takes time. */
    private static final long NEGOTIATION_MS = 300;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Counts starts, so a lookup that finishes after a newer start or a stop is dropped. */
    private int attempt;

    /** The profile of the last start that reached the engine, or null. */
    public static VpnProfile getLastProfile() {
        return lastProfile;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        final int current = ++attempt;
        if ("com.swift.vpn.ACTION_STOP".equals(intent.getAction())) {
            post(ConnectionStatus.LEVEL_NOTCONNECTED);
            return START_NOT_STICKY;
        }
        final VpnProfile profile = (VpnProfile) intent.getSerializableExtra(EXTRA_PROFILE);
        if (profile == null) {
            return START_NOT_STICKY;
        }
        lastProfile = profile;
        post(ConnectionStatus.LEVEL_START);
        post(ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
        // Only the first connection is looked at, and only by DNS; ics-openvpn tries each
        // connection in turn and builds a tunnel.
        final String host = profile.mConnections != null && profile.mConnections.length > 0
                && profile.mConnections[0] != null ? profile.mConnections[0].mServerName : null;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean resolved = resolves(host);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (current != attempt) {
                            return;
                        }
                        if (resolved) {
                            // Passes the profile name where ics-openvpn passes the profile's UUID.
                            VpnStatus.setConnectedVPN(profile.mName);
                            VpnStatus.updateState(ConnectionStatus.LEVEL_CONNECTED);
                        } else {
                            VpnStatus.updateState(ConnectionStatus.LEVEL_NOTCONNECTED);
                        }
                    }
                }, NEGOTIATION_MS);
            }
        }).start();
        // Never sticky here; ics-openvpn returns START_STICKY so the system restarts it.
        return START_NOT_STICKY;
    }

    private void post(final ConnectionStatus level) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                VpnStatus.updateState(level);
            }
        });
    }

    private static boolean resolves(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        try {
            InetAddress.getByName(host);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}

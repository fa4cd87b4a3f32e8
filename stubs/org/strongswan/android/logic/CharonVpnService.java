// Stand-in for the strongSwan fork's CharonVpnService (IKEv2 engine, native code): no tunnel is
// built. Started with "gateway", "username", "password" and "name" extras it reports CONNECTING,
// then, after a short negotiation time, a missing password, a gateway that does not resolve, or
// CONNECTED; started without extras it reports DISCONNECTING then DISABLED. Reports go to
// VpnStateService on the main thread.
package org.strongswan.android.logic;

import android.content.Intent;
import android.net.VpnService;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.net.InetAddress;

import org.strongswan.android.logic.VpnStateService.ErrorState;
import org.strongswan.android.logic.VpnStateService.State;

/**
 * strongSwan's service runs the native charon daemon and calls VpnService.Builder.establish();
 * this stub never creates a Builder, so no interface or route appears.
 */
public class CharonVpnService extends VpnService {
    /** The outcome comes this long after CONNECTING, as a negotiation with a server takes time. */
    private static final long NEGOTIATION_MS = 300;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Counts starts, so a lookup that finishes after a newer start or a disconnect is dropped. */
    private int attempt;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        final int current = ++attempt;
        if (intent.getExtras() == null) {
            post(State.DISCONNECTING, ErrorState.NO_ERROR);
            post(State.DISABLED, ErrorState.NO_ERROR);
            return START_NOT_STICKY;
        }
        post(State.CONNECTING, ErrorState.NO_ERROR);
        if (TextUtils.isEmpty(intent.getStringExtra("password"))) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    VpnStateService.report(State.CONNECTING, ErrorState.PASSWORD_MISSING);
                }
            }, NEGOTIATION_MS);
            return START_NOT_STICKY;
        }
        final String gateway = intent.getStringExtra("gateway");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A DNS lookup is all that stands in for IKE. Username and password are never
                // checked, so any non-empty password with a gateway that resolves reaches
                // CONNECTED, where strongSwan would report an authentication error for wrong
                // credentials.
                final boolean resolved = resolves(gateway);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (current == attempt) {
                            if (resolved) {
                                VpnStateService.report(State.CONNECTED, ErrorState.NO_ERROR);
                            } else {
                                VpnStateService.report(State.CONNECTING, ErrorState.LOOKUP_FAILED);
                            }
                        }
                    }
                }, NEGOTIATION_MS);
            }
        }).start();
        return START_NOT_STICKY;
    }

    private void post(final State state, final ErrorState error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                VpnStateService.report(state, error);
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

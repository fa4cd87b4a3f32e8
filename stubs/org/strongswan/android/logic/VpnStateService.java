// Stand-in for strongSwan's VpnStateService: holds the IKEv2 engine's state and tells bound
// listeners when CharonVpnService reports a change. Both run in the app's main process.
package org.strongswan.android.logic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public class VpnStateService extends Service {
    public enum State { DISABLED, CONNECTING, CONNECTED, DISCONNECTING }

    /**
     * Fewer values than strongSwan's ErrorState, which also has cases such as AUTH_FAILED and
     * UNREACHABLE.
     */
    public enum ErrorState { NO_ERROR, LOOKUP_FAILED, PASSWORD_MISSING }

    public interface VpnStateListener {
        void stateChanged();
    }

    public class LocalBinder extends Binder {
        public VpnStateService getService() {
            return VpnStateService.this;
        }
    }

    /** The running instance, which CharonVpnService reports to; null while none runs. */
    private static VpnStateService instance;

    private final IBinder binder = new LocalBinder();
    private final List<VpnStateListener> listeners = new ArrayList<>();
    private State state = State.DISABLED;
    private ErrorState errorState = ErrorState.NO_ERROR;

    /** Called by CharonVpnService on the main thread; dropped when no VpnStateService runs. */
    static void report(State newState, ErrorState newError) {
        VpnStateService service = instance;
        if (service == null) {
            return;
        }
        service.state = newState;
        service.errorState = newError;
        // Listeners run synchronously on the caller's thread here, while strongSwan posts the
        // change and its notification through a Handler.
        for (VpnStateListener listener : new ArrayList<>(service.listeners)) {
            listener.stateChanged();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void registerListener(VpnStateListener listener) {
        listeners.add(listener);
    }

    public void unregisterListener(VpnStateListener listener) {
        listeners.remove(listener);
    }

    public State getState() {
        return state;
    }

    public ErrorState getErrorState() {
        return errorState;
    }
}

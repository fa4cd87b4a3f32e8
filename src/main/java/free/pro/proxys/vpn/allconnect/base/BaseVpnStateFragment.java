/*
 * Fragment base that binds to AllVpnStateService, listens for state changes and mirrors the state
 * in connectionStatus for subclasses. After each update it calls onStatusChanged. The binding is
 * made in onCreate and released in onDestroy, both through the activity's application context.
 */
package free.pro.proxys.vpn.allconnect.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;

import free.pro.proxys.vpn.allconnect.AllConnectService;
import free.pro.proxys.vpn.allconnect.AllVpnStateService;
import free.pro.proxys.vpn.allconnect.AllVpnStateService.ConnectState;

public abstract class BaseVpnStateFragment extends Fragment
        implements AllVpnStateService.ConnectStateListener {

    protected AllVpnStateService allVpnStateService;
    protected ConnectState connectionStatus = ConnectState.DISABLED;

    protected abstract void onStateServiceConnected();

    protected abstract void onStatusChanged();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() must be attached here and in onDestroy, or the binding calls cannot be
        // made.
        Context appContext = getActivity().getApplicationContext();
        appContext.bindService(new Intent(appContext, AllVpnStateService.class),
                mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    protected void disconnectVPNConnection() {
        AllConnectService.stop(getContext());
    }

    @Override
    public void stateChanged() {
        // Falls back to DISABLED whenever the service is not bound.
        if (allVpnStateService != null) {
            connectionStatus = allVpnStateService.getConnectState();
        } else {
            connectionStatus = ConnectState.DISABLED;
        }
        onStatusChanged();
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            allVpnStateService = ((AllVpnStateService.LocalBinder) service).getService();
            allVpnStateService.addStateListener(BaseVpnStateFragment.this);
            // The listener is registered before the state is copied, so no later change is missed.
            connectionStatus = allVpnStateService.getConnectState();
            onStateServiceConnected();
            // Calls onStatusChanged directly because connectionStatus was just read from the
            // service.
            onStatusChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only clears the reference; stateChanged then reports DISABLED while the listener
            // stays registered in the service.
            allVpnStateService = null;
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        Context appContext = getActivity().getApplicationContext();
        appContext.unbindService(mServiceConnection);
        // Skipped when the service disconnected earlier, which leaves this fragment in the
        // service's listener list.
        if (allVpnStateService != null) {
            allVpnStateService.removeStateListener(this);
        }
    }

    protected boolean isVpnConnected() {
        return connectionStatus == ConnectState.CONNECTED;
    }

}

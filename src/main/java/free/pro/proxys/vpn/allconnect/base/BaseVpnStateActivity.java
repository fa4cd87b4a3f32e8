/*
 * Activity base that binds to AllVpnStateService through the application context and registers
 * itself as a state listener. It mirrors the service's state in connectionStatus and calls
 * onStatusChanged so subclasses can redraw. The binding is released in onDestroy.
 */
package free.pro.proxys.vpn.allconnect.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.free.base.BaseActivity;

import free.pro.proxys.vpn.allconnect.AllConnectService;
import free.pro.proxys.vpn.allconnect.AllVpnStateService;
import free.pro.proxys.vpn.allconnect.AllVpnStateService.ConnectState;

public abstract class BaseVpnStateActivity extends BaseActivity
        implements AllVpnStateService.ConnectStateListener {

    private AllVpnStateService mVpnStateService;
    protected ConnectState connectionStatus = ConnectState.DISABLED;

    public BaseVpnStateActivity(int id) {
        super(id);
    }

    private final ServiceConnection mVpnStateServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mVpnStateService = ((AllVpnStateService.LocalBinder) service).getService();
            // The listener is registered before the state is copied, so changes applied after this
            // point also reach stateChanged.
            mVpnStateService.addStateListener(BaseVpnStateActivity.this);
            if (mVpnStateService != null) {
                connectionStatus = mVpnStateService.getConnectState();
            }
            onVpnStateServiceConnected();
            // Re-reads the state and calls onStatusChanged, so the UI matches the service as soon
            // as the binding exists.
            stateChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only clears the reference: the listener stays in the service's list, and
            // stateChanged falls back to DISABLED.
            mVpnStateService = null;
        }
    };

    @Override
    protected abstract void initViews();

    protected abstract void onStatusChanged();

    protected abstract void onVpnStateServiceConnected();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are built before binding, so they exist before the first onStatusChanged.
        initViews();
        // Bound through the application context and unbound with that same context in onDestroy.
        getApplicationContext().bindService(new Intent(this, AllVpnStateService.class),mVpnStateServiceConnection, Context.BIND_AUTO_CREATE);
    }

    protected void disconnectVPNConnection() {
        // connectionStatus is not changed here; it follows only what the state service later
        // reports.
        AllConnectService.stop(this);
    }

    @Override
    public void stateChanged() {
        if (mVpnStateService != null) {
            connectionStatus = mVpnStateService.getConnectState();
        } else {
            connectionStatus = ConnectState.DISABLED;
        }
        onStatusChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getApplicationContext().unbindService(mVpnStateServiceConnection);
        if (mVpnStateService != null) {
            mVpnStateService.removeStateListener(this);
        }
    }

    protected boolean isVpnConnected() {
        return connectionStatus == ConnectState.CONNECTED;
    }
}

/*
 * Keeps one connection state for both VPN engines by listening to OpenVPN level updates
 * (updateState) and strongSwan state changes (stateChanged). Both are mapped to a ConnectState and
 * written to pendingState, and the change is then posted to the main handler. The posted step
 * applies the change, notifies the registered ConnectStateListeners and stores it in ServerConfig.
 * Entering CONNECTED starts the speed notification loop and the P2P alarm, and entering DISABLED
 * stops them. Clients bind through LocalBinder and read the state with getConnectState.
 */
package free.pro.proxys.vpn.allconnect;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;

import com.blankj.utilcode.utils.NetworkUtils;
import com.free.ads.receiver.AdReceiver;
import com.free.base.EventTracker;
import com.free.base.util.NotificationHelper;
import com.free.base.p2p.P2PService;
import com.free.networkspeed.NetworkSpeedMonitor;
import com.orhanobut.logger.Logger;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import free.pro.proxys.vpn.R;
import free.pro.proxys.vpn.config.ServerConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.strongswan.android.logic.VpnStateService;

public class AllVpnStateService extends Service
        implements VpnStatus.StateListener, VpnStateService.VpnStateListener {

    private VpnStateService vpnStateService;


    /**
     * Called on the handler's thread inside postStateChange, once per applied change; the list is
     * a plain ArrayList changed by addStateListener and removeStateListener.
     */
    private final List<ConnectStateListener> stateListeners = new ArrayList<>();

    private AdReceiver userPresentReceiver;

    private NetworkChangeReceiver connectivityReceiver;

    /**
     * Last network type recorded while not connected; null until the first connectivity broadcast
     * arrives.
     */
    private NetworkUtils.NetworkType networkType;

    public interface ConnectStateListener {
        void stateChanged();
    }

    public enum ConnectState {
        LOADING,
        DISABLED,
        CONNECTING,
        CONNECTED,
        DISCONNECTING
    }

    private final IBinder binder = new LocalBinder();
    /**
     * Guards only the assignment of vpnStateService in the connection callbacks.
     */
    private final Object lock = new Object();
    private ConnectState connectState = ConnectState.DISABLED;
    /**
     * Target state written by the engine callbacks and setConnectState. Posted tasks read it when
     * they run, not when they are posted, so each task applies whatever value is current at that
     * moment.
     */
    private ConnectState pendingState;
    /**
     * Created without a Looper argument, so it posts to the thread that constructs the service,
     * which is the thread postStateChange relies on.
     */
    private Handler handler = new Handler();

    @SuppressLint("HandlerLeak")
    private Handler speedHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                // 9202 is the message id the speed monitor was created with
                if (msg.what == 9202) {

                    // Returning without scheduleNext ends the sampling loop, so stop() also ends
                    // the notification updates.
                    if (networkSpeedMonitor.isStopped()) {
                        return;
                    }

                    Bundle bundle = msg.getData();
                    String downloadTotal = bundle.getString("bundle_download_total");
                    String upTotal = bundle.getString("bundle_up_total");
                    String downloadSpeed = bundle.getString("bundle_download_speed");
                    String upSpeed = bundle.getString("bundle_up_speed");
                    // The four bundle values fill the format arguments in this order: download
                    // speed, up speed, download total, up total.
                    NotificationHelper.showSpeedNotify(AllVpnStateService.this, getString(R.string.network_speed, downloadSpeed, upSpeed, downloadTotal, upTotal));

                    // Each handled message requests the next sample, and the loop continues only
                    // while this call keeps happening.
                    networkSpeedMonitor.scheduleNext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private NetworkSpeedMonitor networkSpeedMonitor;

    private final ServiceConnection vpnServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (lock) {
                vpnStateService = ((VpnStateService.LocalBinder) service).getService();
            }
            // Registered outside the lock; from here on strongSwan changes reach stateChanged().
            vpnStateService.registerListener(AllVpnStateService.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (lock) {
                vpnStateService = null;
            }
        }
    };

    public class LocalBinder extends Binder {
        public AllVpnStateService getService() {
            return AllVpnStateService.this;
        }
    }

    /**
     * The task always returns true, so listeners and ServerConfig are notified even when the state
     * is already DISCONNECTING.
     */
    public void markDisconnecting() {
        postStateChange(() -> {
            connectState = ConnectState.DISCONNECTING;
            return true;
        });
    }

    /**
     * Notifies only on a real change: asking for CONNECTED while already CONNECTED gives no
     * callback and does not restart the timers.
     */
    public void setConnectState(ConnectState connectState) {
        this.pendingState = connectState;
        postStateChange(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean stateChanged = false;
                if (AllVpnStateService.this.connectState != pendingState) {
                    AllVpnStateService.this.connectState = pendingState;
                    stateChanged = true;
                }
                return stateChanged;
            }
        });
    }


    // Runs the state update on the main thread and notifies listeners when it reports a change
    private void postStateChange(Callable<Boolean> task) {
        // The task and its follow-up steps run on the handler's thread. Any exception is caught
        // below, so a throwing listener skips the remaining listeners and side effects for that
        // change, and the service keeps running.
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (task.call()) {
                        for (ConnectStateListener listener : stateListeners) {
                            listener.stateChanged();
                        }
                        // Entering CONNECTED starts the P2P alarm and speed loop and records the
                        // connect time in milliseconds. Entering DISABLED undoes all three, with a
                        // time of 0. CONNECTING and DISCONNECTING touch neither.
                        if (connectState == ConnectState.CONNECTED) {
                            startP2pTimer();
                            startSpeedMonitor();
                            ServerConfig.getInstance().setConnectTime(System.currentTimeMillis());
                        }
                        if (connectState == ConnectState.DISABLED) {
                            stopSpeedMonitor();
                            cancelP2pTimer();
                            ServerConfig.getInstance().setConnectTime(0L);
                        }
                        // Stored after every applied change, whatever the new state is.
                        ServerConfig.getInstance().setConnectState(connectState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    public void addStateListener(ConnectStateListener listener) {
        stateListeners.add(listener);
    }

    public ConnectState getConnectState() {
        return connectState;
    }

    public void removeStateListener(ConnectStateListener listener) {
        stateListeners.remove(listener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The strongSwan reference arrives asynchronously in vpnServiceConnection, so strongSwan
        // changes before then are not seen.
        bindService(new Intent(this, VpnStateService.class), vpnServiceConnection, Service.BIND_AUTO_CREATE);
        // OpenVPN level changes arrive through updateState.
        VpnStatus.addStateListener(this);

        registerConnectivityReceiver();
        registerUserPresentReceiver();
        // connectState still holds its initial DISABLED here, so the at-risk notification is shown
        // on every creation.
        if (connectState == ConnectState.DISABLED) {
            NotificationHelper.showAtRiskNotify(this);
        }
        // Built last, which is why startSpeedMonitor and stopSpeedMonitor check it for null. 9202
        // must match the id the speed handler checks.
        networkSpeedMonitor = new NetworkSpeedMonitor(speedHandler, 2000L, 9202);
    }

    private void registerConnectivityReceiver() {
        connectivityReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(Integer.MAX_VALUE);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
    }

    private void registerUserPresentReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.setPriority(Integer.MAX_VALUE);
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        userPresentReceiver = new AdReceiver();
        registerReceiver(userPresentReceiver, intentFilter);
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // While CONNECTED the recorded type is left alone. For example, if WIFI was recorded,
            // the VPN connects, the device switches to mobile and then disconnects, the next
            // broadcast compares mobile with WIFI and notifies if the device is connected.
            if (connectState != ConnectState.CONNECTED){
                // The first broadcast only records the type, because networkType is still null.
                if (networkType != null && networkType != NetworkUtils.getNetworkType() && NetworkUtils.isConnected()) {
                    NotificationHelper.showNetChangedNotify(context);
                }

                networkType = NetworkUtils.getNetworkType();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        VpnStatus.removeStateListener(this);
        // Unregistering happens only while the strongSwan service reference is set; the binding
        // made in onCreate is released either way.
        if (vpnStateService != null) {
            vpnStateService.unregisterListener(this);
        }
        unbindService(vpnServiceConnection);
        // A connection still up when this service goes leaves no speed loop or P2P alarm behind.
        networkSpeedMonitor.stop();
        cancelP2pTimer();
        unregisterConnectivityReceiver();
        unregisterUserPresentReceiver();
        stopForeground(true);
    }

    private void unregisterConnectivityReceiver() {
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
    }

    private void unregisterUserPresentReceiver() {
        if (userPresentReceiver != null) {
            unregisterReceiver(userPresentReceiver);
        }
    }

    @Override
    public void setConnectedVPN(String uuid) {

    }

    private void startSpeedMonitor() {
        if (networkSpeedMonitor != null) {
            networkSpeedMonitor.start();
        }
    }

    private void stopSpeedMonitor() {
        if (networkSpeedMonitor != null) {
            networkSpeedMonitor.stop();
        }
        // The at-risk notification is shown on each change to DISABLED, even if the monitor never
        // started.
        NotificationHelper.showAtRiskNotify(this);
    }

    // First run after 15 seconds, then every 5 minutes
    private void startP2pTimer() {
        Logger.i("启动检测P2P定时器...");
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, P2PService.class);
        intent.setAction("free.pro.proxys.vpn.START_P2P_SERVICE");
        // Request code 0, the same component and the same action let cancelP2pTimer build an equal
        // PendingIntent that cancels this alarm.
        PendingIntent alarmIntent = PendingIntent.getService(this, 0, intent, 0);
        // ELAPSED_REALTIME alarms do not wake the device; they are delivered once it is awake.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 15000L, 300000L, alarmIntent);
    }

    private void cancelP2pTimer() {
        Logger.i("取消检测P2P定时器...");
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, P2PService.class);
        intent.setAction("free.pro.proxys.vpn.START_P2P_SERVICE");
        PendingIntent servicePending = PendingIntent.getService(this, 0, intent, 0);
        alarmManager.cancel(servicePending);
    }

    /**
     * Previous OpenVPN level, kept only to detect a failed first contact with the server.
     */
    private ConnectionStatus levelStatus;

    @Override
    public void stateChanged() {
        if (vpnStateService != null) {
            VpnStateService.State state = vpnStateService.getState();
            VpnStateService.ErrorState errorState = vpnStateService.getErrorState();

            Logger.i("state = " + state + " errorState = " + errorState);

            // Logged on every callback that reports CONNECTING with an error, so one attempt can
            // log more than once.
            if (state == VpnStateService.State.CONNECTING && errorState != VpnStateService.ErrorState.NO_ERROR) {
                Logger.i("上报IKE连接失败事件");
                EventTracker.logEvent("connect_ike_v2_failed");
            }

            // An error while connecting is shown as DISABLED rather than CONNECTING.
            if (VpnStateService.State.CONNECTING == state && errorState != VpnStateService.ErrorState.NO_ERROR) {
                pendingState = ConnectState.DISABLED;
            } else {
                switch (state) {
                    case DISABLED:
                        pendingState = ConnectState.DISABLED;
                        break;
                    case CONNECTING:
                        pendingState = ConnectState.CONNECTING;
                        break;
                    case CONNECTED:
                        pendingState = ConnectState.CONNECTED;
                        EventTracker.logEvent("connect_ike_v2_success");
                        break;
                    case DISCONNECTING:
                        pendingState = ConnectState.DISCONNECTING;
                        break;
                }
            }
            // Applies the same compare-and-set as setConnectState.
            postStateChange(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    boolean stateChanged = false;
                    if (AllVpnStateService.this.connectState != pendingState) {
                        AllVpnStateService.this.connectState = pendingState;
                        stateChanged = true;
                    }
                    return stateChanged;
                }
            });

        }
    }


    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level) {
        Logger.d("state = " + state + " logmessage = " + logmessage + " level = " + level);

        // Counts a failure only when NOTCONNECTED directly follows CONNECTING_NO_SERVER_REPLY_YET;
        // SERVER_REPLIED followed by NOTCONNECTED logs nothing.
        if (level == ConnectionStatus.LEVEL_NOTCONNECTED && levelStatus == ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET){
            EventTracker.logEvent("connect_open_failed");
        }

        levelStatus = level;
        switch (level) {
            case LEVEL_START:
            case LEVEL_WAITING_FOR_USER_INPUT:
            case LEVEL_CONNECTING_NO_SERVER_REPLY_YET:
            case LEVEL_CONNECTING_SERVER_REPLIED:
                pendingState = ConnectState.CONNECTING;
                break;
            case LEVEL_CONNECTED:
                pendingState = ConnectState.CONNECTED;
                EventTracker.logEvent("connect_open_success");
                break;
            case LEVEL_NOTCONNECTED:
                pendingState = ConnectState.DISABLED;
                break;
            // Every level not listed above maps to DISCONNECTING.
            default:
                pendingState = ConnectState.DISCONNECTING;
                break;
        }
        postStateChange(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean stateChanged = false;
                if (AllVpnStateService.this.connectState != pendingState) {
                    AllVpnStateService.this.connectState = pendingState;
                    stateChanged = true;
                }
                return stateChanged;
            }
        });
    }


}

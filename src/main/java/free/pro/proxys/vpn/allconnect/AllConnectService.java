/*
 * Started service that turns intent actions into VPN launches: IKE through CharonVpnService, built
 * from host, password and country extras, or OpenVPN through a VpnProfile whose connection list is
 * built from host and port extras. On creation it binds to AllVpnStateService and registers itself
 * as a state listener, so stateChanged can react to connection progress. The auto action starts
 * IKE and raises autoConnectPending. If the state then reaches DISABLED before CONNECTED, it
 * launches OpenVPN with both TCP and UDP entries, reusing the extras kept in pendingExtras from
 * the last start intent.
 */
package free.pro.proxys.vpn.allconnect;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.blankj.utilcode.utils.Utils;
import com.orhanobut.logger.Logger;

import de.blinkt.openvpn.core.Connection;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnProfile;
import de.blinkt.openvpn.utils.ProfileUtils;

import java.util.ArrayList;

import org.strongswan.android.logic.CharonVpnService;

public class AllConnectService extends Service implements AllVpnStateService.ConnectStateListener {
    /**
     * Stays null until the asynchronous bind in onCreate completes, and becomes null again on
     * disconnect; every use checks for null.
     */
    private AllVpnStateService vpnStateService;

    /**
     * Extras of the most recent non-stop intent, kept so the auto fallback in stateChanged can
     * build an OpenVPN profile later.
     */
    private Bundle pendingExtras;
    /**
     * True only between an auto start and the first CONNECTED or DISABLED state that stateChanged
     * sees afterwards.
     */
    private boolean autoConnectPending;

    /**
     * Registering the listener here rather than in onCreate is needed because the binder is only
     * available once the bind completes.
     */
    private final ServiceConnection stateConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            vpnStateService = ((AllVpnStateService.LocalBinder) service).getService();
            vpnStateService.addStateListener(AllConnectService.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            vpnStateService = null;
        }
    };


    /**
     * Sends an extras-free intent to CharonVpnService, asks OpenVPNService to stop, then stops
     * this service, which runs onDestroy and releases the binding.
     */
    private void stopVpn() {
        startCharon();

        stopOpenVpn();

        stopSelf();
    }


    /**
     * Delivers the stop through onStartCommand; if the service is not running, it is created first
     * and then stops itself again.
     */
    public static void stop(Context context) {

        Intent intent = new Intent(context, AllConnectService.class);
        intent.setAction("com.free.allconnect.ACTION_STOP");
        context.startService(intent);
    }

    /**
     * The bundle is expected to carry bundle_host, bundle_pwd and bundle_country_name, and
     * optionally the port lists used by the OpenVPN fallback.
     */
    public static void startAuto(Context context, Bundle bundle){

        Intent intent = new Intent(context, AllConnectService.class);
        intent.setAction("com.free.allconnect.ACTION_START_AUTO");
        intent.putExtras(bundle);
        context.startService(intent);
    }


    /**
     * Builds the same IKE extras as startIke, but also raises the flag that lets stateChanged fall
     * back to OpenVPN. A missing country yields the name "VPN - null" through string
     * concatenation.
     */
    private void startAutoVpn(Bundle bundle){
        Logger.i("start auto");
        autoConnectPending = true;

        Bundle data = new Bundle();
        data.putString("gateway", bundle.getString("bundle_host"));
        data.putString("username", "myvpn");
        data.putString("password", bundle.getString("bundle_pwd"));
        data.putString("name","VPN - " + bundle.getString("bundle_country_name"));

        Intent intent = new Intent(this, CharonVpnService.class);
        intent.putExtras(data);
        startService(intent);
    }



    /**
     * Replaces the profile's connections with two TCP entries on the same host. When the port list
     * is missing or empty, 443 and 8080 are used; only the first two ports of a supplied list are
     * read.
     */
    private void setTcpConnections(VpnProfile profile, Bundle bundle){

        String ip = bundle.getString("bundle_host");
        ArrayList<Integer> portsTcp = bundle.getIntegerArrayList("bundle_tcp_ports");
        if (portsTcp == null || portsTcp.isEmpty()) {
            portsTcp = new ArrayList<>();
            portsTcp.add(443);
            portsTcp.add(8080);
        }

        profile.mConnections = new Connection[2];
        Connection tcpConn1 = new Connection();
        tcpConn1.mServerName = ip;
        tcpConn1.mServerPort = String.valueOf(portsTcp.get(0));
        tcpConn1.mConnectTimeout = 5;
        tcpConn1.mUseUdp = false;

        Connection tcpConn2 = new Connection();
        tcpConn2.mServerName = ip;
        tcpConn2.mServerPort = String.valueOf(portsTcp.get(1));
        tcpConn2.mConnectTimeout = 5;
        tcpConn2.mUseUdp = false;

        profile.mConnections[0] = tcpConn1;
        profile.mConnections[1] = tcpConn2;
        profile.mConnectRetry = "1";
        profile.mConnectRetryMax = "1";
    }


    /**
     * The service is marked as disconnecting before the stop intent is sent; an exception from
     * that call is printed and does not block the stop intent.
     */
    private void stopOpenVpn() {
        try {
            if (vpnStateService != null)
                vpnStateService.markDisconnecting();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("com.swift.vpn.ACTION_STOP");
        startService(intent);
    }

    private void startIke(Bundle bundle){
        Logger.i("start ike");

        Bundle data = new Bundle();
        data.putString("gateway", bundle.getString("bundle_host"));
        data.putString("username", "myvpn");
        data.putString("password", bundle.getString("bundle_pwd"));
        data.putString("name","VPN - " + bundle.getString("bundle_country_name"));

        Intent intent = new Intent(this, CharonVpnService.class);
        intent.putExtras(data);
        startService(intent);
    }

    /**
     * Same layout as the TCP builder with fallback ports 110 and 119, except that mUseUdp is not
     * assigned here.
     */
    private void setUdpConnections(VpnProfile profile, Bundle bundle){
        String ip = bundle.getString("bundle_host");
        ArrayList<Integer> portsUdp = bundle.getIntegerArrayList("bundle_udp_ports");

        if (portsUdp == null || portsUdp.isEmpty()) {
            portsUdp = new ArrayList<>();
            portsUdp.add(110);
            portsUdp.add(119);
        }

        profile.mConnections = new Connection[2];
        Connection udpConn1 = new Connection();
        udpConn1.mServerName = ip;
        udpConn1.mServerPort = String.valueOf(portsUdp.get(0));
        udpConn1.mConnectTimeout = 5;

        Connection udpConn2 = new Connection();
        udpConn2.mServerName = ip;
        udpConn2.mServerPort = String.valueOf(portsUdp.get(1));
        udpConn2.mConnectTimeout = 5;

        profile.mConnections[0] = udpConn1;
        profile.mConnections[1] = udpConn2;
        profile.mConnectRetry = "1";
        profile.mConnectRetryMax = "1";
    }

    private void startCharon(){

        Intent intent = new Intent(this, CharonVpnService.class);
        startService(intent);
    }

    /**
     * Reached only from the auto fallback in stateChanged, with the extras saved from the auto
     * start intent.
     */
    private void startOpenVpn(Bundle bundle){

        Logger.i("start open");
        VpnProfile profile = ProfileUtils.createVpnProfile();
        setAutoConnections(profile, bundle);
        if (profile != null) {
            VPNLaunchHelper.startOpenVpn(profile,  Utils.getContext());
        }
    }

    /**
     * Tries the connections in this order: TCP port 1, TCP port 2, UDP port 1, UDP port 2. Each
     * protocol falls back to its default pair independently when its list is missing or empty.
     */
    private void setAutoConnections(VpnProfile profile, Bundle bundle){

        String ip = bundle.getString("bundle_host");
        ArrayList<Integer> portsTcp = bundle.getIntegerArrayList("bundle_tcp_ports");
        if (portsTcp == null || portsTcp.isEmpty()) {
            portsTcp = new ArrayList<>();
            portsTcp.add(443);
            portsTcp.add(8080);
        }
        ArrayList<Integer> portsUdp = bundle.getIntegerArrayList("bundle_udp_ports");
        if (portsUdp == null || portsUdp.isEmpty()) {
            portsUdp = new ArrayList<>();
            portsUdp.add(110);
            portsUdp.add(119);
        }

        profile.mConnections = new Connection[4];
        Connection tcpConn1 = new Connection();
        tcpConn1.mServerName = ip;
        tcpConn1.mServerPort = String.valueOf(portsTcp.get(0));
        tcpConn1.mConnectTimeout = 5;
        tcpConn1.mUseUdp = false;

        Connection tcpConn2 = new Connection();
        tcpConn2.mServerName = ip;
        tcpConn2.mServerPort = String.valueOf(portsTcp.get(1));
        tcpConn2.mConnectTimeout = 5;
        tcpConn2.mUseUdp = false;

        Connection udpConn1 = new Connection();
        udpConn1.mServerName = ip;
        udpConn1.mServerPort = String.valueOf(portsUdp.get(0));
        udpConn1.mConnectTimeout = 5;

        Connection udpConn2 = new Connection();
        udpConn2.mServerName = ip;
        udpConn2.mServerPort = String.valueOf(portsUdp.get(1));
        udpConn2.mConnectTimeout = 5;

        profile.mConnections[0] = tcpConn1;
        profile.mConnections[1] = tcpConn2;
        profile.mConnections[2] = udpConn1;
        profile.mConnections[3] = udpConn2;
        profile.mConnectRetry = "1";
        profile.mConnectRetryMax = "1";
    }

    private void startOpenTcp(Bundle bundle){
        Logger.i("start open tcp");
        VpnProfile profile = ProfileUtils.createVpnProfile();
        setTcpConnections(profile, bundle);
        if (profile != null) {
            VPNLaunchHelper.startOpenVpn(profile,  Utils.getContext());
        }
    }
    private void startOpenUdp(Bundle bundle){
        Logger.i("start open udp");
        VpnProfile profile = ProfileUtils.createVpnProfile();
        setUdpConnections(profile, bundle);
        if (profile != null) {
            VPNLaunchHelper.startOpenVpn(profile,  Utils.getContext());
        }
    }

    /**
     * Clients drive this service only through started intents; binding to it is not supported.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // BIND_AUTO_CREATE creates the state service if needed; because the bind is asynchronous,
        // the first onStartCommand can run while vpnStateService is still null.
        bindService(new Intent(this, AllVpnStateService.class), stateConnection, Service.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // vpnStateService is null before the binding connects and after a disconnect; the binding
        // made in onCreate is released either way.
        if (vpnStateService != null) {
            vpnStateService.removeStateListener(this);
        }
        unbindService(stateConnection);
    }

    /**
     * A null intent or the stop action returns START_NOT_STICKY. The four known start actions
     * return START_STICKY, and any other action returns the superclass result.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = START_NOT_STICKY;

        if (intent != null) {
            if ("com.free.allconnect.ACTION_STOP".equals(intent.getAction())) {
                stopVpn();
            }else {
                result = START_STICKY;

                // Every non-stop intent overwrites the saved extras, including unrecognized
                // actions, so a later fallback uses the newest extras.
                pendingExtras = intent.getExtras();

                if ("com.free.allconnect.ACTION_START_AUTO".equals(intent.getAction())) {
                    startAutoVpn(pendingExtras);

                } else if ("com.free.allconnect.ACTION_START_IKE".equals(intent.getAction())) {
                    startIke(pendingExtras);

                } else if ("com.free.allconnect.ACTION_START_OPEN_TCP".equals(intent.getAction())) {
                    startOpenTcp(pendingExtras);

                } else if ("com.free.allconnect.ACTION_START_OPEN_UDP".equals(intent.getAction())){
                    startOpenUdp(pendingExtras);

                } else {

                    result = super.onStartCommand(intent, flags, startId);
                }
            }
        }

        return result;
    }

    /**
     * Example: after an auto start the flag is true; if IKE ends in DISABLED, the flag is cleared
     * before OpenVPN starts, so a repeated DISABLED does not launch it twice. If CONNECTED arrives
     * first, a later DISABLED triggers no fallback.
     */
    @Override
    public void stateChanged() {
        if (vpnStateService == null) {
            return;
        }

        AllVpnStateService.ConnectState state = vpnStateService.getConnectState();
        if(state == AllVpnStateService.ConnectState.CONNECTED){
            autoConnectPending = false;
        }

        Logger.i("connectionStatus = "+ state);

        // Auto mode falls back to OpenVPN when the IKE attempt ends up disabled
        if (autoConnectPending &&
                state == AllVpnStateService.ConnectState.DISABLED) {
            autoConnectPending = false;

            startOpenVpn(pendingExtras);
        }
    }
}

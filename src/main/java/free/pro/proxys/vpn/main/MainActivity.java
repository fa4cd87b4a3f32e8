/*
 * The app's main screen. On setup it starts the cached server load, the IP lookup and the support
 * SDK in that order, then checks whether it was opened by the P2P disconnect action. The same
 * check runs on every later intent, so the action works whether or not the activity is already
 * running. The results of requests started from the connect fragment are routed back to that
 * fragment.
 */
package free.pro.proxys.vpn.main;

import android.content.Intent;

import com.free.base.BaseActivity;
import com.free.base.p2p.P2PUninstallDialog;

import free.pro.proxys.vpn.R;
import free.pro.proxys.vpn.allconnect.AllConnectService;
import free.pro.proxys.vpn.config.ServerConfig;
import free.pro.proxys.vpn.config.service.LoadDataService;
import free.pro.proxys.vpn.support.SupportHelper;

/**
 * The launcher: hosts ConnectFragment and ContactUsFragment, starts the server load, the IP info
 * and the support SDK, and answers the P2P watch by disconnecting and listing the P2P apps.
 */
public class MainActivity extends BaseActivity {

    public MainActivity() {
        super(R.layout.activity_main);
    }

    @Override
    protected void initViews() {
        LoadDataService.startUseCache(this);
        ServerConfig.getInstance().fetchIpInfo();
        SupportHelper.initZendesk(this);
        // The launch intent is checked too, so an activity first created by the P2P action
        // disconnects at once.
        handleP2PDisconnect(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // When the activity is already running, getIntent still returns the old intent unless
        // setIntent is called, so the new one is passed in directly.
        handleP2PDisconnect(intent);
    }

    private void handleP2PDisconnect(Intent intent) {
        // The constant is the receiver, so an intent with a null action is simply ignored.
        if ("free.pro.proxys.vpn.P2P_DISCONNECT_VPN".equals(intent.getAction())) {
            // The VPN service is stopped before the dialog listing the P2P apps is shown.
            AllConnectService.stop(this);
            P2PUninstallDialog.show(this);
        }
    }

    /**
     * ConnectFragment starts VPN consent (2000), the server list (3000) and the app list (4000)
     * through this activity, so their results are handed on to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code stay with this activity and are not handed to the
        // fragment.
        if (requestCode == 2000 || requestCode == 3000 || requestCode == 4000) {
            getSupportFragmentManager().findFragmentById(R.id.connect_fragment).onActivityResult(requestCode, resultCode, data);
        }
    }
}

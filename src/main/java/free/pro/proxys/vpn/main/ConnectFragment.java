/*
 * Shows the VPN connect screen and turns taps into connection actions: connect, cancel,
 * disconnect, pick a server, or choose which apps use the proxy. The inherited connectionStatus
 * decides both what a tap does and which of five button looks updateView draws. A connect request
 * runs prepareVPNConnect, then the system VPN consent (request 2000), then
 * checkCurrentServerIsNull. If server data is not ready, that last step waits on a callback from
 * the bound LoadDataService. Then doStartVPNService hands a Bundle to AllConnectService. The
 * server list (3000) and app picker (4000) return through onActivityResult, which may start the
 * connection again or refresh the proxy title.
 */
package free.pro.proxys.vpn.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.ToastUtils;
import com.blankj.utilcode.utils.Utils;
import com.free.base.dialog.CommonBaseSafeDialog;
import com.free.base.dialog.RoundDialog;
import com.free.base.dialog.SingleRoundDialog;
import com.free.base.p2p.P2PManager;
import com.free.base.p2p.P2PUninstallDialog;
import com.orhanobut.logger.Logger;

import free.pro.proxys.vpn.R;
import free.pro.proxys.vpn.allconnect.AllConnectService;
import free.pro.proxys.vpn.allconnect.AllVpnStateService;
import free.pro.proxys.vpn.allconnect.base.BaseVpnStateFragment;
import free.pro.proxys.vpn.appmanager.AppsManagerActivity;
import free.pro.proxys.vpn.config.ServerConfig;
import free.pro.proxys.vpn.config.activity.ServerListTabActivity;
import free.pro.proxys.vpn.config.bean.ServerBean;
import free.pro.proxys.vpn.config.event.PingFinishedEvent;
import free.pro.proxys.vpn.config.service.LoadDataService;
import free.pro.proxys.vpn.iab.IabActivity;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConnectFragment extends BaseVpnStateFragment implements View.OnClickListener {
    private ImageView mConnectBtn;
    private TextView mConnectText;
    private ProgressBar mProgress; //spinner icon

    private static final String DIALOG_TAG = "Dialog";
    private View proxyAppLayout;
    private View connectSeparateLine;
    private TextView tvProxyTitle;
    private ImageView ivCountryFlag;

    private LoadDataService loadDataService;

    private P2PUninstallDialog p2PUninstallDialog;

    /**
     * Holds loadDataService while the binding is live. It is null until the service connects and
     * after it disconnects, and then checkCurrentServerIsNull cannot wait for a load.
     */
    private ServiceConnection loadDataServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LoadDataService.LocalBinder binder = (LoadDataService.LocalBinder) service;
            loadDataService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            loadDataService = null;
        }
    };

    /**
     * Each request code matches a startActivityForResult call in this fragment: 2000 is VPN
     * consent, 3000 the server list and 4000 the app picker. Results with other codes go straight
     * to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.i("requestCode = " + requestCode + " resultCode = " + resultCode);
        switch (requestCode) {
            case 2000: {
                if (resultCode == Activity.RESULT_OK) {
                    checkCurrentServerIsNull();
                }
            }
            break;
            case 3000: {
                if (resultCode == Activity.RESULT_OK) {
                    // In VIP mode a user without VIP is sent to the purchase screen instead of
                    // connecting. The inner break leaves the whole switch.
                    if (ServerConfig.getInstance().isVipMode()) {
                        if (!ServerConfig.getInstance().isVip()) {
                            IabActivity.startIabActivity(getContext());
                            break;
                        }
                        prepareVPNConnect();
                    } else {
                        prepareVPNConnect();
                    }
                }
            }
            break;
            // After picking apps, a live connection is started again so the new app selection
            // takes effect; in any other state only the title changes.
            case 4000:
                if (resultCode == Activity.RESULT_OK
                        && connectionStatus == AllVpnStateService.ConnectState.CONNECTED) {
                    prepareVPNConnect();
                }
                updateProxyTitle();
            // Case 4000 has no break, so after updateProxyTitle control also reaches this
            // superclass call.
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_btn_wrapper:
                // A tap acts by state. DISABLED connects when a network is present, CONNECTING
                // cancels at once, and CONNECTED asks first. LOADING and DISCONNECTING taps do
                // nothing.
                if (connectionStatus == AllVpnStateService.ConnectState.DISABLED) {
                    boolean isConnected = NetworkUtils.isConnected();
                    if (isConnected) {
                        prepareVPNConnect();
                    } else {
                        ToastUtils.showLongToast(R.string.no_available_network);
                    }
                } else if (connectionStatus == AllVpnStateService.ConnectState.CONNECTING) {
                    AllConnectService.stop(getActivity());
                } else if (connectionStatus == AllVpnStateService.ConnectState.CONNECTED) {
                    showDisConnectDialog();
                }
                break;
            case R.id.server_region_layout:
                openServerListActivity();
                break;
            case R.id.proxy_app_layout:
                openAllowedAppsActivity();
                break;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getActivity(), LoadDataService.class);
        // Binding and the unbinding in onDestroy both use the application context with the same
        // connection object, so the pair stays matched.
        getActivity().getApplicationContext().bindService(intent, loadDataServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_connect, container, false);
        mConnectBtn = view.findViewById(R.id.connect_btn);
        mConnectText = view.findViewById(R.id.connect_text);
        mProgress = view.findViewById(R.id.progress_bar);
        view.findViewById(R.id.connect_btn_wrapper).setOnClickListener(this);

        proxyAppLayout = view.findViewById(R.id.proxy_app_layout);
        proxyAppLayout.setOnClickListener(this);
        connectSeparateLine = view.findViewById(R.id.connect_separate_line);

        // Below Android 5.0 (API 21) the app-selection row and its divider are hidden, so taps on
        // them cannot occur there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            proxyAppLayout.setVisibility(View.GONE);
            connectSeparateLine.setVisibility(View.GONE);
        } else {
            proxyAppLayout.setVisibility(View.VISIBLE);
            connectSeparateLine.setVisibility(View.VISIBLE);
        }

        tvProxyTitle = view.findViewById(R.id.tv_proxy_title);
        // The preference defaults to true, so with nothing saved the title reads as proxying all
        // apps; updateProxyTitle applies the same rule later.
        if (Utils.getSpUtils().getBoolean("key_if_allowed_all_apps", true)) {
            tvProxyTitle.setText(R.string.proxy_all_title);
        } else {
            tvProxyTitle.setText(R.string.proxy_selected_title);
        }

        view.findViewById(R.id.server_region_layout).setOnClickListener(this);
        ivCountryFlag = view.findViewById(R.id.iv_country_flag);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().getApplicationContext().unbindService(loadDataServiceConnection);
    }

    /**
     * Runs on the main thread because it touches an ImageView. It only fires between onStart and
     * onStop, while the fragment is registered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PingFinishedEvent event) {
        updateCurrentServerFlag();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateCurrentServerFlag();

        // A visible P2P uninstall dialog is refreshed on return, because its data may have changed
        // while the user was in another screen.
        if (p2PUninstallDialog != null && p2PUninstallDialog.isShowing()) {
            p2PUninstallDialog.refreshData();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here pairs with unregister in onStop. EventBus throws if the same
        // subscriber is registered twice, so the two must stay balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStateServiceConnected() {
        updateView();
    }

    @Override
    protected void onStatusChanged() {
        updateView();
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Connected and default looks differ only in the selected flag on the button; the drawable
     * state gives the visual difference.
     */
    private void setConnectBtnConnectedStatus() {
        mProgress.setVisibility(View.GONE);
        mConnectText.setVisibility(View.GONE);
        mConnectBtn.setVisibility(View.VISIBLE);
        mConnectBtn.setSelected(true);
    }

    /**
     * The three in-progress looks (connecting, disconnecting, loading) hide the button, show the
     * spinner and differ only in the text.
     */
    private void setConnectBtnConnectingStatus() {
        mConnectBtn.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        mConnectText.setVisibility(View.VISIBLE);
        mConnectText.setText(R.string.vpn_state_connecting);
    }

    private void setConnectBtnDefaultStatus() {
        mProgress.setVisibility(View.GONE);
        mConnectText.setVisibility(View.GONE);
        mConnectBtn.setVisibility(View.VISIBLE);
        mConnectBtn.setSelected(false);
    }

    private void setConnectBtnDisconnectingStatus() {
        mConnectBtn.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        mConnectText.setVisibility(View.VISIBLE);
        mConnectText.setText(R.string.vpn_state_disconnecting);
    }
    private void setConnectBtnLoadingStatus() {
        mConnectBtn.setVisibility(View.GONE);
        mProgress.setVisibility(View.VISIBLE);
        mConnectText.setVisibility(View.VISIBLE);
        mConnectText.setText(R.string.vpn_state_loading);
    }

    /**
     * Picks the VIP server only when VIP mode is on and the user is VIP; every other combination
     * uses the regular server. If no server is ready and LoadDataService is not bound, nothing
     * starts and the state is unchanged.
     */
    private void checkCurrentServerIsNull() {
        ServerBean currentServer = ServerConfig.getInstance().getCurrentServer();
        ServerBean currentVipServer = ServerConfig.getInstance().getCurrentVipServer();
        if (!ServerConfig.getInstance().isVipMode() || !ServerConfig.getInstance().isVip()) {
            // Starts at once only when a server is set and isServerLoading() is false. Otherwise it
            // defers the start to the load callback and shows LOADING, once the load service is
            // bound.
            if (currentServer != null && !ServerConfig.getInstance().isServerLoading()) {
                doStartVPNService(currentServer);
            } else if (loadDataService != null) {
                // setLoadCallback replaces any earlier callback. onFinished reads the current
                // server again at that moment rather than using the null or stale value seen here.
                loadDataService.setLoadCallback(new LoadDataService.LoadCallback() {
                    @Override
                    public void onFinished() {
                        Logger.i("onPingFinished");
                        doStartVPNService(ServerConfig.getInstance().getCurrentServer());
                    }
                });
                //数据加载中
                if (allVpnStateService != null) {
                    allVpnStateService.setConnectState(AllVpnStateService.ConnectState.LOADING);
                }
            }
        } else {
            // Mirrors the regular branch with the VIP server. The callback likewise reads
            // getCurrentVipServer again when the load finishes.
            if (currentVipServer != null && !ServerConfig.getInstance().isServerLoading()) {
                doStartVPNService(currentVipServer);
            } else if (loadDataService != null) {
                loadDataService.setLoadCallback(new LoadDataService.LoadCallback() {
                    @Override
                    public void onFinished() {
                        Logger.i("onPingFinished");
                        doStartVPNService(ServerConfig.getInstance().getCurrentVipServer());
                    }
                });
                //数据加载中
                if (allVpnStateService != null) {
                    allVpnStateService.setConnectState(AllVpnStateService.ConnectState.LOADING);
                }
            }
        }
    }

    /**
     * Returns true when the tester dialog was shown, and prepareVPNConnect then stops before
     * asking for VPN permission.
     */
    private boolean checkIfShowAvoidDialog() {
        boolean isDialogShow = false;
        if (ServerConfig.getInstance().shouldRunTester()) {
            showAvoidDialog();
            isDialogShow = true;
        }
        return isDialogShow;
    }

    private void openAllowedAppsActivity() {
        // Both screens are blocked while CONNECTING and show a toast instead. Their results come
        // back as 4000 and 3000 in onActivityResult.
        if (connectionStatus == AllVpnStateService.ConnectState.CONNECTING) {
            ToastUtils.showShortToast(R.string.refresh_server_tip);
        } else {
            Intent intent = new Intent(getActivity(), AppsManagerActivity.class);
            getActivity().startActivityForResult(intent, 4000);
        }
    }

    private void openServerListActivity() {
        if (connectionStatus == AllVpnStateService.ConnectState.CONNECTING) {
            ToastUtils.showShortToast(R.string.refresh_server_tip);
        } else {
            Intent intent = new Intent(getContext(), ServerListTabActivity.class);
            getActivity().startActivityForResult(intent, 3000);
        }
    }

    private Bundle prepareConnectBundle(ServerBean serverBean) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_host", serverBean.getHost());
        bundle.putString("bundle_pwd", serverBean.getPassword());
        bundle.putString("bundle_country_code", serverBean.getCountry());
        bundle.putString("bundle_country_name", serverBean.getCountryName());
        // The port collections are copied into new ArrayLists because putIntegerArrayList accepts
        // only an ArrayList<Integer>.
        bundle.putIntegerArrayList("bundle_tcp_ports", new ArrayList<>(ServerConfig.getInstance().getTcpPorts()));
        bundle.putIntegerArrayList("bundle_udp_ports", new ArrayList<>(ServerConfig.getInstance().getUdpPorts()));
        return bundle;
    }

    private void showAvoidDialog() {
        RoundDialog
                .showDialog(getActivity(), R.string.dialog_avoid_title, R.string.dialog_avoid_msg, false)
                .setDialogButtonListener(new CommonBaseSafeDialog.DialogButtonListener() {
                    @Override
                    public void onPositiveClick() {
                        getActivity().finish();
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    private void showDisConnectDialog() {
        SingleRoundDialog
                .showDialog(getActivity(), R.string.disconnect_dialog_title)
                .setDialogButtonListener(new CommonBaseSafeDialog.DialogButtonListener() {
                    @Override
                    public void onPositiveClick() {
                        AllConnectService.stop(getActivity());
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
    }

    /**
     * The title is fixed and res picks the message, for example the lockdown text when
     * VpnService.prepare throws.
     */
    private void showVpnNotSupportedDialog(int res){
        RoundDialog
                .showDialog(getActivity(), R.string.vpn_not_supported_title, res, false);
    }


    /**
     * Uses the VIP server whenever VIP mode is on, even if isVip is false, unlike
     * checkCurrentServerIsNull. Any exception is printed and the flag keeps its old image.
     */
    private void updateCurrentServerFlag() {
        try {
            ServerBean currentServer = ServerConfig.getInstance().getCurrentServer();
            if (ServerConfig.getInstance().isVipMode()){
                currentServer = ServerConfig.getInstance().getCurrentVipServer();
            }
            if (currentServer != null) {
                ivCountryFlag.setImageBitmap(currentServer.getCountryFlag());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void updateProxyTitle() {
        if (!Utils.getSpUtils().getBoolean("key_if_allowed_all_apps", true)) {
            tvProxyTitle.setText(R.string.proxy_selected_title);
        } else {
            tvProxyTitle.setText(R.string.proxy_all_title);
        }
    }

    /**
     * Maps each of the five states to one of the button looks. Any exception while touching the
     * views is printed and the view is left as it was.
     */
    private void updateView() {
        try {
            switch (connectionStatus) {
                case LOADING:
                    setConnectBtnLoadingStatus();
                    break;
                case CONNECTED:
                    setConnectBtnConnectedStatus();
                    break;
                case CONNECTING:
                    setConnectBtnConnectingStatus();
                    break;
                case DISABLED:
                    setConnectBtnDefaultStatus();
                    break;
                case DISCONNECTING:
                    setConnectBtnDisconnectingStatus();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * serverBean must be non-null, since prepareConnectBundle calls its getters directly.
     */
    public void doStartVPNService(ServerBean serverBean) {
        Bundle bundle = prepareConnectBundle(serverBean);
        AllConnectService.startAuto(Utils.getContext(), bundle);
    }

    public void prepareVPNConnect() {
        //如果有正在安装的P2P则弹出节点卸载框
        if (P2PManager.isP2PServiceRunning()) {
            p2PUninstallDialog = P2PUninstallDialog.show(getActivity());
        } else {
            if (!checkIfShowAvoidDialog()) {
                Intent intent;
                try {
                    // VpnService.prepare returns an Intent when user consent is still needed and
                    // null when this app is already prepared. A thrown exception is reported as
                    // VPN being unavailable under lockdown.
                    intent = VpnService.prepare(getActivity());
                }catch (Exception e){
                    e.printStackTrace();
                    showVpnNotSupportedDialog(R.string.vpn_not_supported_during_lockdown);
                    return;
                }
                if (intent != null) {
                    try {
                        getActivity().startActivityForResult(intent, 2000);
                    }catch (Exception e){
                        e.printStackTrace();
                        showVpnNotSupportedDialog(R.string.vpn_not_supported);
                    }
                } else {
                    // Consent already exists, so the result path is called directly with
                    // RESULT_OK, which goes on to checkCurrentServerIsNull exactly as after the
                    // consent screen.
                    onActivityResult(2000, Activity.RESULT_OK, null);
                }
            }
        }
    }
}

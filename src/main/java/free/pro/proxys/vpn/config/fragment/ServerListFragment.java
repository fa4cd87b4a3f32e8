/*
 * Shows the free server list grouped by country in a pull-to-refresh list and lets the user pick a
 * server for the host activity. initData reads ServerConfig's server list and folds it into one
 * CountryBean per country name, which the adapter renders under two header rows. A refresh,
 * started by a swipe or by checkIfRefresh, launches LoadDataService and a once-per-second Handler
 * tick that gives up after REFRESH_TIMEOUT ticks. A PingFinishedEvent, received only between
 * onStart and onStop, rebuilds the list and stops the spinner. While the VPN is connected, a
 * refresh first asks the user to disconnect, and it resumes from onStatusChanged once the state
 * reaches DISABLED.
 */
package free.pro.proxys.vpn.config.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.blankj.utilcode.utils.ToastUtils;
import com.blankj.utilcode.utils.Utils;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.free.base.dialog.CommonBaseSafeDialog;
import com.free.base.dialog.SingleRoundDialog;
import com.orhanobut.logger.Logger;

import free.pro.proxys.vpn.R;
import free.pro.proxys.vpn.allconnect.AllVpnStateService;
import free.pro.proxys.vpn.allconnect.base.BaseVpnStateFragment;
import free.pro.proxys.vpn.config.ServerConfig;
import free.pro.proxys.vpn.config.adapter.ServerListAdapter;
import free.pro.proxys.vpn.config.bean.CountryBean;
import free.pro.proxys.vpn.config.bean.ServerBean;
import free.pro.proxys.vpn.config.event.PingFinishedEvent;
import free.pro.proxys.vpn.config.service.LoadDataService;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ServerListFragment extends BaseVpnStateFragment implements SwipeRefreshLayout.OnRefreshListener,
        ServerListAdapter.ServerCallback {

    public static final String ACTION_REFRESH_SERVER_LIST = "action_refresh_server_list";
    public static final String IS_SHOW_SELECT_SERVER_TIP = "is_show_select_server_tip";

    /**
     * Country rows handed to the adapter. initData clears and refills this same list, and only
     * CountryBean objects are ever added, which the cast in getCountryBean relies on.
     */
    List<MultiItemEntity> countryList = new ArrayList<>();

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private ServerListAdapter serverListAdapter;
    private View msgViewLayout;

    /**
     * Message code for the refresh timeout tick; the handler's switch has no other case.
     */
    public static final int MSG_CHECK_TIMEOUT = 0;

    /**
     * Number of ticks before a refresh is abandoned. The first tick is immediate and later ones
     * come one second apart, so the limit is reached about 14 seconds after the refresh starts.
     */
    public static final int REFRESH_TIMEOUT = 15;

    /**
     * Ticks counted since the current refresh began; refreshServerList resets it to 0.
     */
    private int refreshTimeCount;

    /**
     * Set when the user agrees to disconnect for a refresh, cleared when DISABLED arrives.
     */
    private boolean onDisconnectRefresh;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_TIMEOUT:
                    refreshTimeCount++;
                    Logger.i("refreshTimeCount = " + refreshTimeCount);
                    // Below the limit, the next tick is scheduled only while the spinner still
                    // shows, so a PingFinishedEvent that clears it ends the chain. Example: ticks
                    // arrive at 0 s, 1 s, and so on, so tick 15 at about 14 s takes the else
                    // branch and reports the load error.
                    if (refreshTimeCount < REFRESH_TIMEOUT) {
                        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                            handler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, 1000);
                        }
                    } else {
                        ToastUtils.showShortToast(R.string.load_error);
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Rebuilds countryList from ServerConfig's free servers, grouping them by country name in
     * order of first appearance; the first server of each country supplies that country's ping
     * time and load. Example: servers A(US), B(DE), C(US) give US{A, C} then DE{B}, and US shows
     * A's values. A null list leaves the previous rows in place.
     */
    private void initData() {
        List<ServerBean> serverList = ServerConfig.getInstance().getServerList();
        if (serverList != null) {
            countryList.clear();
            for (ServerBean bean : serverList) {
                // A server with an empty or null country name matches nothing here, so each such
                // server gets its own country row.
                CountryBean countryBean = getCountryBean(bean.getCountryName());
                if (countryBean != null) {
                    countryBean.addSubItem(bean);
                } else {
                    CountryBean newCountryBean = new CountryBean();
                    newCountryBean.setCountry(bean.getCountry());
                    newCountryBean.setCountryName(bean.getCountryName());
                    newCountryBean.setPingTime(bean.getPingTime());
                    newCountryBean.setLoad(bean.getLoad());
                    newCountryBean.addSubItem(bean);
                    countryList.add(newCountryBean);
                }
            }
            if (serverListAdapter != null) {
                serverListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Linear search of the current rows by exact country name; returns null for an empty name or
     * when nothing matches.
     */
    private CountryBean getCountryBean(String countryName) {
        if (!TextUtils.isEmpty(countryName)) {
            for (int i = 0; i < countryList.size(); i++) {
                CountryBean countryBean = (CountryBean) countryList.get(i);

                if (countryName.equals(countryBean.getCountryName())) {
                    return countryBean;
                }
            }
        }
        return null;
    }

    /**
     * The counter is reset before the first tick is posted. That tick stops the chain at once
     * unless the spinner is already showing, so callers must have set it refreshing first.
     */
    private void refreshServerList() {
        refreshTimeCount = 0;
        handler.sendEmptyMessageDelayed(MSG_CHECK_TIMEOUT, 0);
        LoadDataService.startRefresh(Utils.getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_server_list, container, false);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Shows the spinner if a server load is already under way when the view is built.
        swipeRefreshLayout.setRefreshing(ServerConfig.getInstance().isServerLoading());

        msgViewLayout = view.findViewById(R.id.select_server_msg);
        view.findViewById(R.id.btn_get_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation alphaAnimation = AnimationUtils.loadAnimation(Utils.getContext(),
                        R.anim.anim_fade_in);
                msgViewLayout.setAnimation(alphaAnimation);
                msgViewLayout.setVisibility(View.GONE);
                // Persists the dismissal. checkIfShowTips reads this flag, and a true value hides
                // the tip on every later view creation.
                Utils.getSpUtils().put(IS_SHOW_SELECT_SERVER_TIP, true);
            }
        });

        recyclerView = view.findViewById(R.id.lv_server_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // The adapter receives countryList before initData fills it, so the notifyDataSetChanged
        // call in initData updates the rows in place.
        serverListAdapter = new ServerListAdapter(countryList, false);
        serverListAdapter.setServerCallback(this);
        recyclerView.setAdapter(serverListAdapter);

        initData();

        addHeaderView();

        checkIfShowTips();

        return view;
    }

    /**
     * Adds the header layout and then a divider line, in that order, above the country rows.
     */
    private void addHeaderView() {
        View headView = View.inflate(getContext(), R.layout.server_item_header_view,
                new FrameLayout(getContext()));

        serverListAdapter.addHeaderView(headView);

        // add line
        View lineView = View.inflate(getContext(), R.layout.item_line, new FrameLayout(getContext()));
        serverListAdapter.addHeaderView(lineView);
    }

    private void checkIfShowTips() {
        boolean isShowTip = Utils.getSpUtils().getBoolean(IS_SHOW_SELECT_SERVER_TIP);
        if (isShowTip) {
            msgViewLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so PingFinishedEvent is delivered
        // only while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread, so the views can be changed directly. Clearing the spinner
     * here also ends the timeout chain at its next tick.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PingFinishedEvent msg) {
        Logger.d("ping finished... currentServer = "
                + ServerConfig.getInstance().getCurrentServer());
        initData();

        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    protected void onStateServiceConnected() {

    }

    @Override
    protected void onStatusChanged() {
        // Acts only on the state change that follows the user's consent. The flag is cleared first
        // so that later status changes do not start another refresh, and checkIfRefresh still
        // re-checks the spinner and the connection.
        if (onDisconnectRefresh && connectionStatus == AllVpnStateService.ConnectState.DISABLED) {
            onDisconnectRefresh = false;
            checkIfRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // A swipe has already turned the spinner on. While connected, the dialog runs instead of a
        // refresh and turns the spinner off.
        if (isVpnConnected()) {
            showAlertDialog();
        } else {
            refreshServerList();
        }
    }

    @Override
    public void onSelectCountry(CountryBean countryBean) {
        // While a refresh runs, selection is refused and the rows are redrawn.
        if (swipeRefreshLayout.isRefreshing()) {
            ToastUtils.showShortToast(R.string.server_pinging);
            serverListAdapter.notifyDataSetChanged();
        } else {
            // Takes the country's first server, which initData placed first because it comes first
            // for that country in ServerConfig's list order.
            ServerBean bestServerBean = countryBean.getSubItem(0);
            ServerConfig.getInstance().setCurrentServer(bestServerBean);
            // Picking a free server turns VIP mode off; the host activity then receives RESULT_OK
            // and closes.
            ServerConfig.getInstance().setVipMode(false);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void onSelectServer(ServerBean server) {
        if (swipeRefreshLayout.isRefreshing()) {
            ToastUtils.showShortToast(R.string.server_pinging);
            serverListAdapter.notifyDataSetChanged();
        } else {
            ServerConfig.getInstance().setCurrentServer(server);
            ServerConfig.getInstance().setVipMode(false);
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    /**
     * Refresh entry point outside the swipe gesture. It ignores a request while one is running and
     * asks to disconnect when connected. Otherwise it sets the spinner itself before calling
     * refreshServerList, because the first tick needs the spinner showing.
     */
    public void checkIfRefresh() {
        if (swipeRefreshLayout.isRefreshing()) {
            ToastUtils.showShortToast(R.string.server_pinging);
        } else {
            if (isVpnConnected()) {
                showAlertDialog();
            } else {
                swipeRefreshLayout.setRefreshing(true);
                refreshServerList();
            }
        }
    }

    private void showAlertDialog() {
        // Clears the spinner set by the swipe, since no refresh starts until the VPN is down.
        // Choosing the negative button leaves everything unchanged.
        swipeRefreshLayout.setRefreshing(false);
        SingleRoundDialog.showDialog(getActivity(), R.string.disconnect_to_refresh_msg)
                .setDialogButtonListener(new CommonBaseSafeDialog.DialogButtonListener() {
                    @Override
                    public void onNegativeClick() {

                    }

                    @Override
                    public void onPositiveClick() {
                        // The refresh waits for onStatusChanged to report DISABLED.
                        disconnectVPNConnection();
                        onDisconnectRefresh = true;
                    }
                });
    }
}

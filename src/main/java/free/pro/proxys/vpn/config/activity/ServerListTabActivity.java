/*
 * Shows the free and VIP server lists as two swipeable tabs under a toolbar, and refreshes the
 * visible list from the options menu. If the VPN is connected, a refresh first asks the user to
 * disconnect. Confirming starts the disconnect and sets onDisconnectRefresh, and onStatusChanged
 * runs the refresh once connectionStatus reports DISABLED. initViews sets up the toolbar and then
 * calls initFragments, so viewPager and pagerItemAdapter are null until that call has run.
 */
package free.pro.proxys.vpn.config.activity;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.blankj.utilcode.utils.TimeUtils;
import com.blankj.utilcode.utils.Utils;
import com.free.base.dialog.CommonBaseSafeDialog;
import com.free.base.dialog.SingleRoundDialog;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.orhanobut.logger.Logger;

import free.pro.proxys.vpn.R;
import free.pro.proxys.vpn.allconnect.AllVpnStateService;
import free.pro.proxys.vpn.allconnect.base.BaseVpnStateActivity;
import free.pro.proxys.vpn.config.fragment.ServerListFragment;
import free.pro.proxys.vpn.config.fragment.VipServerListFragment;

public class ServerListTabActivity extends BaseVpnStateActivity {

    private ViewPager viewPager;
    private SmartTabLayout viewPagerTab;
    private FragmentPagerItemAdapter pagerItemAdapter;
    private Toolbar toolbar;

    /**
     * Set when the user confirms the disconnect dialog, and cleared by onStatusChanged just before
     * it runs the deferred refresh.
     */
    private boolean onDisconnectRefresh;

    public ServerListTabActivity() {
        super(R.layout.activity_server_list_tab);
    }

    /**
     * The tab order fixes the page indices: position 0 is ServerListFragment and position 1 is
     * VipServerListFragment. onRefresh relies on this when it casts getPage results.
     */
    private void initFragments() {
        FragmentPagerItems pages = FragmentPagerItems.with(this)
                .add(R.string.server_list_title_free, ServerListFragment.class)
                .add(R.string.server_list_title_vip, VipServerListFragment.class)
                .create();

        pagerItemAdapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(pagerItemAdapter);

        viewPagerTab = findViewById(R.id.viewPagerTab);
        viewPagerTab.setViewPager(viewPager);
    }

    /**
     * Refreshes only the page now shown, and treats any index other than 0 as the VIP page.
     * Failures in the page lookup, the cast or checkIfRefresh are printed and kept from leaving
     * the menu action.
     */
    private void onRefresh() {
        if (isVpnConnected()) {
            showAlertDialog();
        } else {
            int currentItem = viewPager.getCurrentItem();
            try {
                if (currentItem == 0) {
                    ServerListFragment pageFragment = (ServerListFragment) pagerItemAdapter.getPage(0);
                    pageFragment.checkIfRefresh();
                } else {
                    VipServerListFragment pageFragment = (VipServerListFragment) pagerItemAdapter.getPage(1);
                    pageFragment.checkIfRefresh();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The positive button only starts the disconnect and marks the pending refresh; the refresh
     * itself waits for onStatusChanged. The negative button does nothing, so the list stays as it
     * is.
     */
    private void showAlertDialog() {
        SingleRoundDialog.showDialog(this, R.string.disconnect_to_refresh_msg)
                .setDialogButtonListener(new CommonBaseSafeDialog.DialogButtonListener() {
                    @Override
                    public void onPositiveClick() {
                        disconnectVPNConnection();
                        onDisconnectRefresh = true;
                    }

                    @Override
                    public void onNegativeClick() {
                    }
                });
    }

    @Override
    protected void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A long press shows the stored "load_source" string as the title and the "load_time"
        // milliseconds, formatted by TimeUtils, as the subtitle. Returning false leaves the event
        // unconsumed.
        toolbar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String source = Utils.getSpUtils().getString("load_source");
                long loadTime = Utils.getSpUtils().getLong("load_time");
                toolbar.setTitle(source);
                toolbar.setSubtitle(TimeUtils.millis2String(loadTime));
                return false;
            }
        });
        initFragments();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_server_menu, menu);
        return true;
    }

    /**
     * Returns true for every item, so items other than refresh are reported as handled with no
     * action.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            onRefresh();
        }
        return true;
    }

    @Override
    protected void onVpnStateServiceConnected() {
    }

    @Override
    protected void onStatusChanged() {
        Logger.i("connectionStatus = "+connectionStatus);
        if (onDisconnectRefresh && (connectionStatus == AllVpnStateService.ConnectState.DISABLED)) {
            // The flag is cleared before onRefresh is called, so one confirmed disconnect leads to
            // one refresh even if later updates also report DISABLED.
            onDisconnectRefresh = false;
            onRefresh();
        }
    }
}

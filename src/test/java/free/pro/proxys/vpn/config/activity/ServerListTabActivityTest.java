/*
 * Tests the two-tab server list that the connect screen opens for result. openList launches
 * MainActivity if needed, taps its server row and builds ServerListTabActivity from the captured
 * intent. Tests read rows from each tab's RecyclerView, pick with the rows' radio buttons, and
 * pass the result back with connectAfterResult to learn which host the connect screen starts.
 * Refreshes are triggered from the menu or through the tab's swipe listener, both while
 * disconnected and while connected. tearDown unregisters from EventBus and clears the paid flag,
 * so one test's purchase does not leak into the next.
 */
package free.pro.proxys.vpn.config.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.blankj.utilcode.utils.Utils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;

import free.pro.proxys.vpn.AppHost;
import free.pro.proxys.vpn.R;
import free.pro.proxys.vpn.allconnect.AllVpnStateService;
import free.pro.proxys.vpn.allconnect.AllVpnStateService.ConnectState;
import free.pro.proxys.vpn.config.ServerConfig;
import free.pro.proxys.vpn.config.event.PingFinishedEvent;
import free.pro.proxys.vpn.config.helper.CountryFlags;
import free.pro.proxys.vpn.iab.IabActivity;
import free.pro.proxys.vpn.main.MainActivity;

/** The server list, opened from the connect screen's server row (request 3000). */
@RunWith(RobolectricTestRunner.class)
public class ServerListTabActivityTest {

    /**
     * Null until launch runs; openList launches only in that case, so connect() can launch first
     * and openList then reuses the connected screen.
     */
    private MainActivity main;
    private ServerListTabActivity list;
    /**
     * The for-result request main made; connectAfterResult answers it.
     */
    private ShadowActivity.IntentForResult request;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        ShadowVpnService.setPrepareResult(null); // VPN consent given before
    }

    /** Loads finished after the list opened. */
    private int loads;

    @Subscribe
    public void onEvent(PingFinishedEvent event) {
        loads++;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // setPaid is static state, so the purchase test's true would otherwise carry into later
        // tests.
        BillingService.setPaid(false);
    }

    /** Launches the app and lets its server load end. */
    private void launch() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle();
        // The wait matters because picks and refreshes are refused while a load runs, as the
        // refresh test shows.
        AppHost.waitFor(() -> !ServerConfig.getInstance().isServerLoading(), 5000);
    }

    /** Taps the connect screen's server row. */
    private void openList() throws Exception {
        if (main == null) {
            launch();
        }
        main.findViewById(R.id.server_region_layout).performClick();
        request = shadowOf(main).getNextStartedActivityForResult();
        // 3000 is the server row's request code.
        assertEquals(3000, request.requestCode);
        list = Robolectric.buildActivity(ServerListTabActivity.class, request.intent).setup().get();
        AppHost.idle();
        // Registered only after the list is built, so loads counts only PingFinishedEvents from
        // loads that finish after this point, not the launch's own load.
        EventBus.getDefault().register(this);
    }

    /** Taps the tab and returns its page; 0 is the free tab, 1 the VIP tab. */
    private Fragment tab(int index) throws Exception {
        ((SmartTabLayout) list.findViewById(R.id.viewPagerTab)).getTabAt(index).performClick();
        // The tap and idle make the pager create and show the page, so getPage has a fragment to
        // return.
        AppHost.idle();
        ViewPager pager = list.findViewById(R.id.viewPager);
        return ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(index);
    }

    private static RecyclerView rows(Fragment tab) {
        return tab.getView().findViewById(R.id.lv_server_list);
    }

    /** Row 0 holds the header views. */
    private static View row(Fragment tab, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this suits only rows currently on screen.
        return rows(tab).findViewHolderForAdapterPosition(position).itemView;
    }

    private static TextView text(View row, int id) {
        return row.findViewById(id);
    }

    private int color(int id) {
        // getColor gives the resolved ARGB value, the same form getCurrentTextColor returns, so
        // the two compare directly.
        return list.getResources().getColor(id);
    }

    /** Hands the closed list's result back to the connect screen and returns the host it connects to. */
    private String connectAfterResult() throws Exception {
        // Passes only the result code with no data, so the chosen server has to reach main through
        // ServerConfig.
        shadowOf(main).receiveResult(request.intent, shadowOf(list).getResultCode(), null);
        // Runs main's queued work so any service start caused by the result is recorded before it
        // is peeked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        AllVpnStateService states = AppHost.service(AllVpnStateService.class);
        AppHost.waitFor(() -> states.getConnectState() == ConnectState.CONNECTED, 5000);
        // The start intent was captured before the wait, and its bundle_host extra names the
        // server the connect screen asked for.
        return start.getStringExtra("bundle_host");
    }

    /**
     * Launches and connects with the default server, so the refresh tests begin from CONNECTED;
     * openList then reuses this main.
     */
    private void connect() throws Exception {
        launch();
        main.findViewById(R.id.connect_btn_wrapper).performClick();
        AllVpnStateService states = AppHost.service(AllVpnStateService.class);
        AppHost.waitFor(() -> states.getConnectState() == ConnectState.CONNECTED, 5000);
    }

    @Test
    public void theFreeTabListsTheServersByCountryWithLoadAndPingColoursAndFlags() throws Exception {
        openList();
        Fragment free = tab(0);
        // After the launch's load, rows are one per country, not per server: the United States
        // with two servers, then Japan, Germany and the United Kingdom, after one header row.
        assertEquals(1 + 4, rows(free).getAdapter().getItemCount());
        View us = row(free, 1);
        assertEquals(list.getString(R.string.country_item_title, "United States", 2), text(us, R.id.item_country_name).getText().toString());
        // Load colour bands as checked here: 25% is best, 45% good and 80% bad.
        assertEquals("25%", text(us, R.id.item_server_load).getText().toString());
        assertEquals(color(R.color.color_best), text(us, R.id.item_server_load).getCurrentTextColor());
        assertEquals(color(R.color.color_bad), text(row(free, 2), R.id.item_server_load).getCurrentTextColor()); // Japan, 80%
        assertEquals(color(R.color.color_good), text(row(free, 3), R.id.item_server_load).getCurrentTextColor()); // Germany, 45%
        // A measured ping; the local servers answer within the best band (up to 200 ms).
        assertTrue(text(us, R.id.item_ping_time).getText().toString().matches("\\d+ms"));
        assertEquals(color(R.color.color_best), text(us, R.id.item_ping_time).getCurrentTextColor());
        ImageView flag = row(free, 2).findViewById(R.id.item_regionFlag);
        // assertSame shows the flag is the very bitmap CountryFlags returns for the country code.
        assertSame(CountryFlags.loadFlagBitmap("JP"), ((BitmapDrawable) flag.getDrawable()).getBitmap());
    }

    @Test
    public void aTapExpandsACountryAndPickingOneOfItsServersStoresItClosesAndConnects() throws Exception {
        openList();
        Fragment free = tab(0);
        // Tapping the country row itself, not its radio button, expands it. This inserts its two
        // servers below it, giving 1 + 4 + 2 rows, and turns its arrow up.
        row(free, 1).performClick();
        AppHost.idle();
        assertEquals(1 + 4 + 2, rows(free).getAdapter().getItemCount());
        assertEquals(R.drawable.arrow_up, shadowOf(text(row(free, 1), R.id.item_country_name).getCompoundDrawables()[2]).getCreatedFromResId());
        assertEquals("Los Angeles", text(row(free, 3), R.id.item_country_name).getText().toString());

        row(free, 3).findViewById(R.id.item_radio_button).performClick();
        // A server pick stores that exact server before the list finishes with RESULT_OK.
        assertEquals("127.0.0.2", ServerConfig.getInstance().getCurrentServer().getHost());
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("127.0.0.2", connectAfterResult());
    }

    @Test
    public void pickingACountryStoresItsFirstServerClosesAndConnects() throws Exception {
        openList();
        row(tab(0), 2).findViewById(R.id.item_radio_button).performClick(); // Japan
        // A country's radio button stores that country's first server, and on the free tab it
        // leaves VIP mode off.
        assertEquals("127.0.0.3", ServerConfig.getInstance().getCurrentServer().getHost());
        assertFalse(ServerConfig.getInstance().isVipMode());
        assertTrue(list.isFinishing());
        assertEquals("127.0.0.3", connectAfterResult());
    }

    @Test
    public void theVipTabListsTheVipServersAndANonVipPickOpensThePurchaseScreenWhichAnswersUnpaid() throws Exception {
        openList();
        Fragment vip = tab(1);
        // Three VIP servers in three countries, so the United States row shows a count of one.
        assertEquals(1 + 3, rows(vip).getAdapter().getItemCount());
        assertEquals(list.getString(R.string.country_item_title, "United States", 1), text(row(vip, 1), R.id.item_country_name).getText().toString());

        // Without VIP status the pick starts an intent with the IabAction action and leaves the
        // list open.
        row(vip, 1).findViewById(R.id.item_radio_button).performClick();
        Intent purchase = shadowOf(list).getNextStartedActivity();
        assertEquals("free.pro.proxys.vpn.IabAction", purchase.getAction());
        assertFalse(list.isFinishing());
        // The action resolves to IabActivity through the package manager, so the purchase screen
        // is reached by action rather than by class.
        assertEquals(IabActivity.class.getName(), list.getPackageManager().resolveActivity(purchase, 0).activityInfo.name);
        IabActivity iab = Robolectric.buildActivity(IabActivity.class, purchase).setup().get();
        iab.findViewById(R.id.iab_buy).performClick();
        AppHost.idle();
        // Unpaid by default, buying shows iab_buy_unavailable and leaves both the screen and the
        // VIP status unchanged.
        assertEquals(iab.getString(R.string.iab_buy_unavailable), ((TextView) iab.findViewById(R.id.iab_status)).getText().toString());
        assertFalse(iab.isFinishing());
        assertFalse(ServerConfig.getInstance().isVip());
    }

    @Test
    public void onceBoughtAVipPickStoresTheVipServerInVipModeAndConnects() throws Exception {
        openList();
        Fragment vip = tab(1);
        row(vip, 2).findViewById(R.id.item_radio_button).performClick(); // Japan
        IabActivity iab = Robolectric.buildActivity(IabActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        // With the flag set before the buy tap, the purchase succeeds: the user becomes VIP and
        // the purchase screen closes.
        BillingService.setPaid(true);
        iab.findViewById(R.id.iab_buy).performClick();
        AppHost.idle();
        assertTrue(ServerConfig.getInstance().isVip());
        assertTrue(iab.isFinishing());

        // Tapped again now that the user is VIP, the same radio button stores the VIP server,
        // turns VIP mode on and closes the list.
        row(vip, 2).findViewById(R.id.item_radio_button).performClick();
        assertEquals("127.0.0.12", ServerConfig.getInstance().getCurrentVipServer().getHost());
        assertTrue(ServerConfig.getInstance().isVipMode());
        assertTrue(list.isFinishing());
        assertEquals("127.0.0.12", connectAfterResult());
    }

    @Test
    public void whileTheListRefreshesPicksAndAnotherRefreshAreRefused() throws Exception {
        openList();
        Fragment free = tab(0);
        list.findViewById(R.id.refresh).performClick();
        // The refresh just started is still loading, so this pick is refused with the
        // server_pinging toast.
        row(free, 2).findViewById(R.id.item_radio_button).performClick();
        assertEquals(list.getString(R.string.server_pinging), ShadowToast.getTextOfLatestToast());
        assertFalse(list.isFinishing());
        // Clearing the toasts makes the next assertion prove that the second refresh produced its
        // own toast.
        ShadowToast.reset();
        list.findViewById(R.id.refresh).performClick();
        assertEquals(list.getString(R.string.server_pinging), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theMenusRefreshWhileDisconnectedReloadsAndRebuildsBothTabs() throws Exception {
        // A fresh cache: the launch loads nothing, so the lists show the bundled servers (no GB).
        Utils.getSpUtils().put("pref_encode_response_cache_time_key", System.currentTimeMillis());
        openList();
        Fragment free = tab(0);
        Fragment vip = tab(1);
        row(vip, 1).performClick(); // expanded until the VIP list is rebuilt
        AppHost.idle();
        // Expanding the one-server United States VIP row adds exactly one row.
        assertEquals(1 + 3 + 1, rows(vip).getAdapter().getItemCount());
        tab(0);
        // Before the reload, the free list holds the three bundled countries.
        assertEquals(1 + 3, rows(free).getAdapter().getItemCount());

        list.findViewById(R.id.refresh).performClick();
        SwipeRefreshLayout spinner = free.getView().findViewById(R.id.swipeRefreshLayout);
        // The menu refresh turns the free tab's spinner on itself; the spinner stopping marks the
        // rebuilt list.
        assertTrue(spinner.isRefreshing());
        AppHost.waitFor(() -> !spinner.isRefreshing(), 5000);
        // The reload adds the United Kingdom row to the free tab, and the VIP tab is back to 1 +
        // 3, so the expanded row is gone.
        assertEquals(1 + 4, rows(free).getAdapter().getItemCount());
        assertEquals(list.getString(R.string.country_item_title, "United Kingdom", 1), text(row(free, 4), R.id.item_country_name).getText().toString());
        assertEquals(1 + 3, rows(vip).getAdapter().getItemCount());
    }

    @Test
    public void aSwipeInAListTabWhileDisconnectedReloads() throws Exception {
        openList();
        Fragment free = tab(0);
        SwipeRefreshLayout spinner = free.getView().findViewById(R.id.swipeRefreshLayout);
        // A swipe sets the spinner going, then calls the layout's refresh listener, the tab.
        spinner.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) free).onRefresh();
        AppHost.waitFor(() -> loads > 0, 5000);
        // The spinner the swipe turned on must be off once the load has finished.
        assertFalse(spinner.isRefreshing());
    }

    @Test
    public void theMenusRefreshWhileConnectedAsksToDisconnectAndRefreshesOnceDisabled() throws Exception {
        connect();
        openList();
        list.findViewById(R.id.refresh).performClick();
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // While connected, the refresh waits behind a dialog, and no load starts until the user
        // confirms.
        assertFalse(ServerConfig.getInstance().isServerLoading());

        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        AppHost.waitFor(() -> loads > 0, 5000);
        // Confirming disconnects first; the load then finishes with the VPN DISABLED.
        assertEquals(ConnectState.DISABLED, AppHost.service(AllVpnStateService.class).getConnectState());
    }

    @Test
    public void aSwipeInAListTabWhileConnectedAsksToDisconnectAndRefreshesOnceDisabled() throws Exception {
        connect();
        openList();
        Fragment vip = tab(1);
        SwipeRefreshLayout spinner = vip.getView().findViewById(R.id.swipeRefreshLayout);
        spinner.setRefreshing(true); // a swipe, as above
        ((SwipeRefreshLayout.OnRefreshListener) vip).onRefresh();
        AppHost.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(ServerConfig.getInstance().isServerLoading());
        // The swipe's spinner is stopped while the dialog is waiting.
        assertFalse(spinner.isRefreshing());

        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        AppHost.waitFor(() -> loads > 0, 5000);
        assertEquals(ConnectState.DISABLED, AppHost.service(AllVpnStateService.class).getConnectState());
    }

    @Test
    public void aRefreshWithNoAnswerIn15SecondsShowsTheLoadError() throws Exception {
        openList();
        for (String key : new String[]{"pref_github_init_url", "pref_api_init_url", "pref_api2_init_url"}) {
            Utils.getSpUtils().put(key, "http://127.0.0.1:9/init"); // refused
        }
        // With all three init URLs refused, the refresh keeps loading, and its time limit runs on
        // the main looper's clock.
        list.findViewById(R.id.refresh).performClick();
        AppHost.idle();
        SwipeRefreshLayout spinner = tab(0).getView().findViewById(R.id.swipeRefreshLayout);
        // Only the looper clock runs ahead; the load's own fallbacks wait for real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        // Still refreshing at 13 seconds but showing load_error and stopped at 15, so the limit
        // falls after 13 and no later than 15 seconds.
        assertTrue(spinner.isRefreshing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(list.getString(R.string.load_error), ShadowToast.getTextOfLatestToast());
        assertFalse(spinner.isRefreshing());
    }
}

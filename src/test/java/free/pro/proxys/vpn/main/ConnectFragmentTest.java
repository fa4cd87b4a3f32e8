/*
 * Robolectric tests of MainActivity's connect button, run against AppHost. setUp registers this
 * instance on the default EventBus to collect tracking strings and adds a listener that records
 * every ConnectState AllVpnStateService reports. Each test sets up a server, VPN consent or
 * network, taps through tapConnect and then polls with waitFor. The tests check the order of
 * recorded states, the tracked events and the button's selected state. waitForLoad must run before
 * any test reads getServerList.
 */
package free.pro.proxys.vpn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.free.base.EventTracker;
import com.free.base.model.TextHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.blinkt.openvpn.core.Connection;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.OpenVPNService;
import free.pro.proxys.vpn.AppHost;
import free.pro.proxys.vpn.R;
import free.pro.proxys.vpn.allconnect.AllVpnStateService;
import free.pro.proxys.vpn.allconnect.AllVpnStateService.ConnectState;
import free.pro.proxys.vpn.config.ServerConfig;
import free.pro.proxys.vpn.config.bean.ServerBean;
import free.pro.proxys.vpn.config.service.LoadDataService;

@RunWith(RobolectricTestRunner.class)
public class ConnectFragmentTest {

    private MainActivity activity;
    private AllVpnStateService stateService;
    /**
     * Every state the service reports, in order. Tests check the first one and whether a given
     * state ever appeared.
     */
    private final List<ConnectState> states = new ArrayList<>();
    /**
     * Values of the TextHolder events received on the bus, such as connect_ike_v2_success.
     */
    private final List<String> events = new ArrayList<>();

    @Subscribe
    public void onEvent(TextHolder event) {
        events.add(event.getValue());
    }

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // The events list fills only through the bus. The flag is static, so tearDown turns it off
        // again to keep it from staying on for other test classes.
        EventTracker.eventBusEnabled = true;
        ShadowVpnService.setPrepareResult(null); // consent given before, except where a test asks for it
        // Registering before the activity is built means events from the launch itself are caught
        // too.
        EventBus.getDefault().register(this);
        stateService = AppHost.service(AllVpnStateService.class);
        // Added before the activity exists, so no state reported after launch is missed.
        stateService.addStateListener(() -> states.add(stateService.getConnectState()));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        EventTracker.eventBusEnabled = false;
        EventBus.getDefault().unregister(this);
    }

    /**
     * Polls for up to 5000 ms until ServerConfig stops loading. It fails if the load never ends.
     */
    private void waitForLoad() throws Exception {
        AppHost.idle(); // starts the launch's load
        AppHost.waitFor(() -> !ServerConfig.getInstance().isServerLoading(), 5000);
    }

    private void tapConnect() throws Exception {
        // The click goes to the wrapper view, not to connect_btn. The idle call then runs the work
        // posted to the main looper, so asserts see its effects.
        activity.findViewById(R.id.connect_btn_wrapper).performClick();
        AppHost.idle();
    }

    private void waitFor(ConnectState state) throws Exception {
        AppHost.waitFor(() -> stateService.getConnectState() == state, 5000);
    }

    @Test
    public void aTapPassesVpnConsentThenConnects() throws Exception {
        waitForLoad();
        ServerConfig.getInstance().setCurrentServer(ServerConfig.getInstance().getServerList().get(0));
        // A non-null prepare result stands for consent not yet given, so the tap must ask for it
        // first.
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        tapConnect();
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // The consent screen is expected under request code 2000.
        assertEquals(2000, consent.requestCode);

        // Answering RESULT_OK to that request lets the connect go ahead.
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null);
        waitFor(ConnectState.CONNECTED);
        assertTrue(activity.findViewById(R.id.connect_btn).isSelected());
        assertTrue(events.contains("connect_ike_v2_success"));
    }

    @Test
    public void withNoServerYetItShowsLoadingUntilTheLoadEndsThenConnects() throws Exception {
        // The launch's load has not run yet: no server is chosen.
        tapConnect();
        waitFor(ConnectState.CONNECTED);
        // LOADING must be the first recorded state: the tap waits for the launch's load before
        // connecting.
        assertEquals(ConnectState.LOADING, states.get(0));
    }

    @Test
    public void aTapBeforeTheLoadServiceIsBoundWaitsForNothing() throws Exception {
        // Unbinding is declared after setUp's activity already exists, so a new activity is built
        // that cannot bind LoadDataService.
        shadowOf(activity.getApplication()).declareComponentUnbindable(new ComponentName(activity, LoadDataService.class));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapConnect(); // no server is chosen yet
        // Without the bound load service, the tap never enters LOADING.
        assertFalse(states.contains(ConnectState.LOADING));
    }

    @Test
    public void anIkeFailureFallsBackToOpenVpn() throws Exception {
        waitForLoad();
        ServerBean noIkePassword = ServerConfig.getInstance().getServerList().get(1);
        // Server 1 in the backend data has an empty password. The test expects IKEv2 to fail on it
        // and OpenVPN to take over.
        assertEquals("", noIkePassword.getPassword());
        ServerConfig.getInstance().setCurrentServer(noIkePassword);

        tapConnect();
        waitFor(ConnectState.CONNECTED);
        // The OpenVPN profile last started must point every attempt at the chosen server, starting
        // with its host.
        Connection[] entries = OpenVPNService.getLastProfile().mConnections;
        assertEquals(noIkePassword.getHost(), entries[0].mServerName);
        // Each connection becomes "port proto", so a UDP entry on 110 reads "110 udp". All TCP
        // entries must come before the UDP ones.
        List<String> ports = new ArrayList<>();
        for (Connection entry : entries) {
            ports.add(entry.mServerPort + (entry.mUseUdp ? " udp" : " tcp"));
        }
        assertEquals(Arrays.asList("443 tcp", "8080 tcp", "110 udp", "119 udp"), ports); // the init's tcp and udp ports
        assertTrue(events.contains("connect_ike_v2_failed"));
        assertTrue(events.contains("connect_open_success"));
    }

    @Test
    public void whenBothEnginesFailTheStateEndsDisabled() throws Exception {
        waitForLoad();
        ServerBean nowhere = ServerConfig.getInstance().getServerList().get(1);
        // An empty host leaves neither engine anything to reach.
        nowhere.setHost("");
        ServerConfig.getInstance().setCurrentServer(nowhere);

        tapConnect();
        // Waiting for the OpenVPN failure event, not for a state, ensures both engines were tried
        // before DISABLED is checked.
        AppHost.waitFor(() -> events.contains("connect_open_failed"), 5000);
        assertEquals(ConnectState.DISABLED, stateService.getConnectState());
        assertFalse(states.contains(ConnectState.CONNECTED));
    }

    @Test
    public void aTapWhileConnectedAsksThenDisconnects() throws Exception {
        waitForLoad();
        // No server is set here, so the connect relies on the app's own pick after the load.
        tapConnect();
        waitFor(ConnectState.CONNECTED);

        // A second tap while connected must show a confirmation dialog, not disconnect at once.
        tapConnect();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Only the positive button actually disconnects. The test then expects DISABLED and an
        // unselected button.
        dialog.findViewById(R.id.dialog_positive_btn).performClick();
        waitFor(ConnectState.DISABLED);
        assertFalse(activity.findViewById(R.id.connect_btn).isSelected());
    }

    @Test
    public void aTapWhileConnectingCancels() throws Exception {
        waitForLoad();
        // states.size() == 1 limits the extra click to the first CONNECTING report. The cancel
        // lands mid-attempt, and later reports don't tap again.
        stateService.addStateListener(() -> {
            if (stateService.getConnectState() == ConnectState.CONNECTING && states.size() == 1) {
                activity.findViewById(R.id.connect_btn_wrapper).performClick();
            }
        });
        tapConnect();
        waitFor(ConnectState.DISABLED);
        // Sleeping and then running the looper gives a late connect a chance to show. A state that
        // must never appear cannot be polled for.
        Thread.sleep(500);
        AppHost.idle();
        assertEquals(ConnectState.DISABLED, stateService.getConnectState());
        assertFalse(states.contains(ConnectState.CONNECTED));
    }

    @Test
    public void withNoNetworkItSaysSo() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection. The tap must show the toast and record no
        // state at all.
        shadowOf(manager).setActiveNetworkInfo(null);
        tapConnect();
        assertEquals(activity.getString(R.string.no_available_network), ShadowToast.getTextOfLatestToast());
        assertTrue(states.isEmpty());
    }

    @Test
    public void openVpnLevelsMapToTheAppsStates() throws Exception {
        // Each OpenVPN level is fed straight into updateState and read back after the looper runs.
        // All starting, waiting and connecting levels map to CONNECTING.
        ConnectionStatus[] levels = {ConnectionStatus.LEVEL_START, ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT,
                ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET, ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED,
                ConnectionStatus.LEVEL_CONNECTED, ConnectionStatus.LEVEL_NOTCONNECTED};
        ConnectState[] expected = {ConnectState.CONNECTING, ConnectState.CONNECTING, ConnectState.CONNECTING,
                ConnectState.CONNECTING, ConnectState.CONNECTED, ConnectState.DISABLED};
        for (int i = 0; i < levels.length; i++) {
            stateService.updateState("", "", 0, levels[i]);
            AppHost.idle();
            assertEquals(expected[i], stateService.getConnectState());
        }
    }
}

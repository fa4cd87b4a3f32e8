/*
 * Drives the per-app proxy choice end to end under Robolectric. setUp installs six fake packages
 * into the shadow package manager, then MainActivity is launched and its proxy-apps row opens
 * AppsManagerActivity for result. Choices are made there, and Done hands the result back to the
 * connect screen. The helpers must run in the order launch, openList, optional picks, done,
 * because openList stores the request in opened and done reads both main and opened. The tests
 * check which packages are listed and in what order, the row's title, and the allowed-app set of
 * the last OpenVPN profile.
 */
package free.pro.proxys.vpn.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.blankj.utilcode.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowVpnService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import de.blinkt.openvpn.core.OpenVPNService;
import free.pro.proxys.vpn.AppHost;
import free.pro.proxys.vpn.R;
import free.pro.proxys.vpn.allconnect.AllVpnStateService;
import free.pro.proxys.vpn.allconnect.AllVpnStateService.ConnectState;
import free.pro.proxys.vpn.config.ServerConfig;
import free.pro.proxys.vpn.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppsManagerActivityTest {

    private MainActivity main;
    private ShadowActivity.IntentForResult opened;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // VpnService.prepare then returns null, which the platform treats as consent already
        // granted, so the connect tap in the reconnect test goes straight to connecting.
        ShadowVpnService.setPrepareResult(null);
        // Two unlisted apps (zeta before alpha), a P2P client from p2p.json, an app with no
        // launcher, and two apps_sort_array apps installed in reverse of the array's order.
        install("com.example.zeta", true);
        // Launchable yet missing from the expected list, which shows the P2P filter removes it.
        install("com.bittorrent.client", true);
        // Gets no launcher filter, so its absence from the expected list shows that only apps with
        // a MAIN/LAUNCHER activity are offered.
        install("com.example.service", false);
        install("com.whatsapp", true);
        install("com.example.alpha", true);
        install("com.android.chrome", true);
    }

    /**
     * Registers a package with an empty ApplicationInfo on the application's shadow package
     * manager. When launchable, it also adds an activity named name + ".Main" with an
     * ACTION_MAIN/CATEGORY_LAUNCHER filter, which is what a query for launchable apps matches. The
     * expected list relies on zeta, installed first, being reported before alpha.
     */
    private void install(String name, boolean launchable) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        if (launchable) {
            ComponentName launcher = new ComponentName(name, name + ".Main");
            pm.addActivityIfNotPresent(launcher);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(launcher, filter);
        }
    }

    /**
     * Sets main, which openList, done and proxyTitle all read, then runs pending work so the row
     * is settled before any assertion.
     */
    private void launch() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle();
    }

    /** Taps the proxy-apps row and opens the screen it asked for. */
    private AppsManagerActivity openList() throws Exception {
        main.findViewById(R.id.proxy_app_layout).performClick();
        // The row must use startActivityForResult; opened keeps that request so done can answer
        // against the same intent.
        opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(4000, opened.requestCode);
        assertEquals(AppsManagerActivity.class.getName(), opened.intent.getComponent().getClassName());
        // Built from the intent the row sent, so any extras main added reach the activity as they
        // would in a real launch.
        AppsManagerActivity apps = Robolectric.buildActivity(AppsManagerActivity.class, opened.intent).setup().get();
        AppHost.idle();
        return apps;
    }

    /** Taps Done and hands the result back to the launcher. */
    private void done(AppsManagerActivity apps) throws Exception {
        apps.findViewById(R.id.apps_done).performClick();
        assertTrue(apps.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(apps).getResultCode());
        // receiveResult delivers the code and data to main's onActivityResult for this request;
        // the idle that follows lets main act on it before the callers check the title or the
        // profile.
        shadowOf(main).receiveResult(opened.intent, shadowOf(apps).getResultCode(), shadowOf(apps).getResultIntent());
        AppHost.idle();
    }

    /**
     * Switches to selected-apps mode first. Positions follow the order checked in the first test:
     * 0 is the first apps_sort_array app and 2 is the first unlisted one, so every caller picks
     * the same two packages.
     */
    private void pickChromeAndZeta(AppsManagerActivity apps) {
        apps.findViewById(R.id.apps_selected).performClick();
        ListView list = (ListView) apps.findViewById(R.id.apps_list);
        shadowOf(list).performItemClick(0); // com.android.chrome
        shadowOf(list).performItemClick(2); // com.example.zeta
    }

    private String proxyTitle() {
        return ((TextView) main.findViewById(R.id.tv_proxy_title)).getText().toString();
    }

    @Test
    public void theRowOpensTheListWithoutP2PAppsAndPriorityAppsFirst() throws Exception {
        launch();
        ListView list = (ListView) openList().findViewById(R.id.apps_list);
        List<Object> shown = new ArrayList<>();
        // The adapter's items are package-name strings, so comparing them checks filtering and
        // order without reading row views.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(list.getAdapter().getItem(i));
        }
        // apps_sort_array's order first, then the others in the order the system lists them
        assertEquals(Arrays.asList("com.android.chrome", "com.whatsapp", "com.example.zeta", "com.example.alpha"), shown);
    }

    @Test
    public void pickingTwoAppsReturnsAndTheRowReadsSelectedApps() throws Exception {
        launch();
        // With nothing stored yet, the row starts in all-apps mode.
        assertEquals(main.getString(R.string.proxy_all_title), proxyTitle());
        AppsManagerActivity apps = openList();
        pickChromeAndZeta(apps);
        done(apps);
        assertEquals(main.getString(R.string.proxy_selected_title), proxyTitle());
    }

    @Test
    public void reconnectingWhileConnectedUsesTheNewChoice() throws Exception {
        launch();
        // The server list must finish loading before index 1 can be taken from it.
        AppHost.waitFor(() -> !ServerConfig.getInstance().isServerLoading(), 5000);
        // the server without an IKE password, so the app falls back to OpenVPN
        ServerConfig.getInstance().setCurrentServer(ServerConfig.getInstance().getServerList().get(1));
        main.findViewById(R.id.connect_btn_wrapper).performClick();
        AllVpnStateService state = AppHost.service(AllVpnStateService.class);
        AppHost.waitFor(() -> state.getConnectState() == ConnectState.CONNECTED, 5000);
        // Before any choice, the profile names no allowed apps, so the later check shows that the
        // choice reached a new profile.
        assertTrue(OpenVPNService.getLastProfile().mAllowedAppsVpn.isEmpty());

        AppsManagerActivity apps = openList();
        pickChromeAndZeta(apps);
        done(apps);
        HashSet<String> picked = new HashSet<>(Arrays.asList("com.android.chrome", "com.example.zeta"));
        // Both conditions must hold together: the latest profile carries exactly the two picked
        // packages, and the state is CONNECTED again.
        AppHost.waitFor(() -> picked.equals(OpenVPNService.getLastProfile().mAllowedAppsVpn)
                && state.getConnectState() == ConnectState.CONNECTED, 5000);
        // The picked set is applied as an allow list, not a block list.
        assertFalse(OpenVPNService.getLastProfile().mAllowedAppsVpnAreDisallowed);
    }

    @Test
    public void choosingAllAppsAgainRestoresAllApps() throws Exception {
        // Seeds the preferences a prior selection would leave behind, with all-apps off and a JSON
        // array of one package, before launch reads them.
        Utils.getSpUtils().put("key_if_allowed_all_apps", false);
        Utils.getSpUtils().put("key_allowed_apps", "[\"com.whatsapp\"]");
        launch();
        assertEquals(main.getString(R.string.proxy_selected_title), proxyTitle());
        AppsManagerActivity apps = openList();
        // The list reopens with the stored mode already checked.
        assertEquals(R.id.apps_selected, ((RadioGroup) apps.findViewById(R.id.apps_choice)).getCheckedRadioButtonId());
        apps.findViewById(R.id.apps_all).performClick();
        done(apps);
        assertEquals(main.getString(R.string.proxy_all_title), proxyTitle());
    }
}

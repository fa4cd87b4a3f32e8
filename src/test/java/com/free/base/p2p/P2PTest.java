/*
 * Robolectric tests of the P2P guard. Setup installs a package with a label, and p2pAppRuns makes
 * the activity manager report one of its services as running. One test connects while that service
 * runs and expects the warning dialog to list the app. One connects first and fires the watch
 * alarm to get the disconnect intent. One opens the warning with no such service and expects it to
 * close by itself. listedApps holds the dialog checks that the first two tests share.
 */
package com.free.base.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import java.util.Collections;

import free.pro.proxys.vpn.AppHost;
import free.pro.proxys.vpn.R;
import free.pro.proxys.vpn.allconnect.AllVpnStateService;
import free.pro.proxys.vpn.allconnect.AllVpnStateService.ConnectState;
import free.pro.proxys.vpn.main.MainActivity;

/** P2P apps (p2p.json) found among the running services: the warning list and the watch. */
@RunWith(RobolectricTestRunner.class)
public class P2PTest {

    /**
     * The package name that the fake install and the fake running service share; the settings
     * intent's data must end with it.
     */
    private static final String P2P_APP = "com.bittorrent.client";
    private final Application app = RuntimeEnvironment.getApplication();
    private AllVpnStateService stateService;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // Lets connect clicks go straight to connecting, with no consent screen in between.
        ShadowVpnService.setPrepareResult(null);
        stateService = AppHost.service(AllVpnStateService.class);
        PackageInfo info = new PackageInfo();
        info.packageName = P2P_APP;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = P2P_APP;
        // nonLocalizedLabel becomes the label the package manager returns, which the list row is
        // expected to show.
        info.applicationInfo.nonLocalizedLabel = "BitTorrent";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void p2pAppRuns() {
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(P2P_APP, P2P_APP + ".service.TorrentService");
        // Replaces the whole running-services list with this single entry, so any scan finds
        // exactly one P2P service.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(service));
    }

    /** Waits for the open P2P dialog to list the apps and returns the list. */
    private RecyclerView listedApps() throws Exception {
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.recycler_view);
        // Waits for both the adapter count and a laid-out child, because the row view exists only
        // after layout and the next line reads its text.
        AppHost.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1, 5000);
        assertEquals("BitTorrent", ((TextView) list.getChildAt(0).findViewById(R.id.tv_app_name)).getText().toString());
        return list;
    }

    @Test
    public void connectingWhileAP2PAppRunsListsItAndATapOpensItsSettings() throws Exception {
        p2pAppRuns();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.connect_btn_wrapper).performClick();
        // Runs the click's work, so the warning dialog is open before listedApps takes the latest
        // dialog.
        AppHost.idle();

        // Tapping the row should start the system app-details screen for that package, while the
        // connection stays disabled.
        listedApps().getChildAt(0).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + P2P_APP, settings.getDataString());
        assertEquals(ConnectState.DISABLED, stateService.getConnectState());
    }

    @Test
    public void whileConnectedTheWatchDisconnectsAndListsTheApps() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.connect_btn_wrapper).performClick();
        // Connects first, with no P2P service reported, so the connect click itself finds nothing
        // to warn about.
        AppHost.waitFor(() -> stateService.getConnectState() == ConnectState.CONNECTED, 5000);

        p2pAppRuns();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()); // the watch's P2PService
        // idle hands the alarm's started service to AppHost, which runs its onStartCommand and the
        // looper until both are drained.
        AppHost.idle();
        Intent warning = shadowOf(app).getNextStartedActivity();
        assertEquals("free.pro.proxys.vpn.P2P_DISCONNECT_VPN", warning.getAction());
        // Resolving the action through the package manager checks that the manifest routes it to
        // MainActivity.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(warning, 0).activityInfo.name);

        // Delivers the warning to the running activity as a new intent, the way an existing screen
        // receives it.
        controller.newIntent(warning);
        AppHost.waitFor(() -> stateService.getConnectState() == ConnectState.DISABLED, 5000);
        listedApps();
        assertNull(alarms.peekNextScheduledAlarm()); // the watch ends with the connection
    }

    @Test
    public void theWarningClosesWhenNoP2PAppRunsAnyMore() throws Exception {
        // Starts straight from the disconnect action with no running services set, so the warning
        // opens at once with nothing to list.
        Robolectric.buildActivity(MainActivity.class, new Intent("free.pro.proxys.vpn.P2P_DISCONNECT_VPN")).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof P2PUninstallDialog);
        // With no P2P app running, the dialog is expected to dismiss itself within five seconds.
        AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
    }
}

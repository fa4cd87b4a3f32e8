/*
 * Robolectric tests of the shared base screen, run through MainActivity. Each test starts AppHost
 * first, so the app's services exist before setup() lets the activity bind them, and then steps
 * the activity's lifecycle through the one controller. The tests check three things: a second
 * progress dialog replaces the first and both close on stop, the application counts started
 * screens, and declining the disconnect confirmation leaves a live connection as it was.
 */
package com.free.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

import free.pro.proxys.vpn.AppHost;
import free.pro.proxys.vpn.R;
import free.pro.proxys.vpn.allconnect.AllVpnStateService;
import free.pro.proxys.vpn.allconnect.AllVpnStateService.ConnectState;
import free.pro.proxys.vpn.main.MainActivity;

/** The base screen's progress dialog, the started-screen count and the confirm dialog's answers. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // setup() runs create, start and resume, so every test begins with exactly one started
        // screen; the count test relies on this for its expected 1.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @Test
    public void theProgressDialogShowsItsMessageAndGoesOnStop() {
        BaseActivity activity = controller.get();
        activity.showProgressDialog();
        Dialog first = ShadowDialog.getLatestDialog();
        activity.showProgressDialog(); // a second load: the first dialog goes
        assertFalse(first.isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(activity.isProgressDialogShowing());
        assertEquals(activity.getString(R.string.loading), ((TextView) dialog.findViewById(R.id.loading_message)).getText().toString());

        // Pausing and stopping is the only trigger here, so the dialog must be dismissed by the
        // stop itself, not by any hide call from the test.
        controller.pause().stop();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isProgressDialogShowing());
    }

    @Test
    public void theAppCountsStartedScreens() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        assertEquals(1, app.getAppCount());
        controller.pause().stop();
        assertEquals(0, app.getAppCount());
    }

    @Test
    public void answeringNoToDisconnectKeepsTheConnection() throws Exception {
        AllVpnStateService stateService = AppHost.service(AllVpnStateService.class);
        // With a null prepare result, VpnService.prepare reports that no consent is needed, so the
        // click connects without a permission screen.
        ShadowVpnService.setPrepareResult(null);
        controller.get().findViewById(R.id.connect_btn_wrapper).performClick();
        // The connection completes on background threads and looper messages, and waitFor keeps
        // both running for up to five seconds.
        AppHost.waitFor(() -> stateService.getConnectState() == ConnectState.CONNECTED, 5000);

        // A second click on the same button while connected opens the disconnect confirmation
        // instead of connecting again.
        controller.get().findViewById(R.id.connect_btn_wrapper).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_negative_btn).performClick();
        // Runs the looper and any started services, so a disconnect, had the negative button sent
        // one, would already show in the state checked below.
        AppHost.idle();
        assertFalse(dialog.isShowing());
        assertEquals(ConnectState.CONNECTED, stateService.getConnectState());
    }
}

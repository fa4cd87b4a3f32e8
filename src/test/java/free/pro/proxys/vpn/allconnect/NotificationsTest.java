/*
 * Tests what AllVpnStateService posts under notification id 199, read back through Robolectric's
 * notification manager after AppHost.start has created the service. shown and title read the
 * current notification. networkChangesTo fakes a new active network, broadcasts the connectivity
 * change and idles, so the service's receiver and its posting both run. The tests cover the start
 * notification, a network change while off, and the speed text on each tick while connected.
 */
package free.pro.proxys.vpn.allconnect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;

import free.pro.proxys.vpn.AppHost;
import free.pro.proxys.vpn.R;
import free.pro.proxys.vpn.allconnect.AllVpnStateService.ConnectState;
import free.pro.proxys.vpn.main.MainActivity;

/** The state service's notifications (one id, each replacing the last) and what they carry. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    private Notification shown() {
        // Returns the latest notification posted under 199, since each post with that id replaces
        // the one before.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(199);
    }

    private String title() {
        return shown().extras.getCharSequence(Notification.EXTRA_TITLE).toString();
    }

    private void networkChangesTo(int type, int subtype) throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is faked; the broadcast itself carries no extras.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppHost.idle();
    }

    @Test
    public void theServiceStartsWithTheAtRiskNotificationThatOpensTheMainScreen() {
        Notification notification = shown();
        // Right after start, with no network change yet, the off notification is the one showing.
        assertEquals(app.getString(R.string.notify_is_off_title, app.getString(R.string.app_name)), title());
        assertEquals(app.getString(R.string.notify_is_off_content), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(ContextCompat.getColor(app, R.color.error_text), notification.color);
        // The pending intent's saved intent is what a tap would send; its action, not a class
        // name, selects the main screen.
        assertEquals("free.pro.proxys.vpn.MAIN", shadowOf(notification.contentIntent).getSavedIntent().getAction());
    }

    @Test
    public void aNetworkChangeWhileDisconnectedIsNotified() throws Exception {
        networkChangesTo(ConnectivityManager.TYPE_WIFI, 0);
        // the first broadcast only records the network type
        assertEquals(app.getString(R.string.notify_is_off_title, app.getString(R.string.app_name)), title());

        // A type different from the one recorded counts as a change and replaces the notification.
        networkChangesTo(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(app.getString(R.string.notify_net_changed_title), title());
        assertEquals(app.getString(R.string.notify_net_changed_content), shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void whileConnectedEachTickShowsTheSpeeds() throws Exception {
        AllVpnStateService stateService = AppHost.service(AllVpnStateService.class);
        ShadowVpnService.setPrepareResult(null);
        // Counts are zeroed before connecting, so the totals on the first tick are just the bytes
        // set below.
        ShadowTrafficStats.setTotalRxBytes(0);
        ShadowTrafficStats.setTotalTxBytes(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.connect_btn_wrapper).performClick();
        AppHost.waitFor(() -> stateService.getConnectState() == ConnectState.CONNECTED, 5000);
        ShadowTrafficStats.setTotalRxBytes(4096);
        ShadowTrafficStats.setTotalTxBytes(2048);

        // After two seconds of looper time the assertions expect speeds over that span: 4096 and
        // 2048 bytes give 2.0 and 1.0 KB/s, with totals of 4.0 and 2.0 KB.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(app.getString(R.string.notify_network_speed_title, app.getString(R.string.app_name)), title());
        assertEquals(ContextCompat.getColor(app, R.color.success_text), shown().color);
        String text = shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertEquals(app.getString(R.string.network_speed, "2.0 KB/s", "1.0 KB/s", "4.0 KB", "2.0 KB"), text);

        ShadowTrafficStats.setTotalRxBytes(4096 + 1024);
        // Another 1024 bytes received over two seconds is 512 B/s and nothing sent is 0 B/s; the
        // totals keep counting from the zero start, giving 5.0 KB and 2.0 KB.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(app.getString(R.string.network_speed, "512 B/s", "0 B/s", "5.0 KB", "2.0 KB"), shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }
}

/*
 * Robolectric checks of the app's launch through AppHost. The first test builds MainActivity and
 * checks that App's activity list holds it and that the connect, region, proxy-app and feedback
 * views show. It then waits for the server load and expects a country flag in the region row. The
 * second test counts IpInfoUpdateEvent posts and checks that the backend's country DE replaces the
 * en-US locale in ServerConfig.
 */
package free.pro.proxys.vpn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import free.pro.proxys.vpn.AppHost;
import free.pro.proxys.vpn.R;
import free.pro.proxys.vpn.app.App;
import free.pro.proxys.vpn.config.ServerConfig;
import free.pro.proxys.vpn.config.event.IpInfoUpdateEvent;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Counts IpInfoUpdateEvent posts, but only while the second test has this instance registered
     * on the bus.
     */
    private int ipInfoEvents;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @Test
    public void launcherShowsTheMainScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the launch's posted work before the views and the activity list are checked.
        AppHost.idle();
        // App ran its main-process setup: the activity list that BaseActivity fills exists.
        assertTrue(((App) activity.getApplication()).activityList.contains(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connect_btn).getVisibility());
        assertTrue(activity.findViewById(R.id.server_region_layout).isShown());
        assertTrue(activity.findViewById(R.id.proxy_app_layout).isShown());
        assertTrue(activity.findViewById(R.id.tv_feedback_btn).isShown());

        // The launch loads the servers; their PingFinishedEvent puts the chosen server's flag in the row.
        AppHost.waitFor(() -> !ServerConfig.getInstance().isServerLoading(), 5000);
        // A non-null drawable shows that the flag was set once loading ended.
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_country_flag)).getDrawable());
    }

    @Subscribe
    public void onEvent(IpInfoUpdateEvent event) {
        ipInfoEvents++;
    }

    @Test
    public void launchStoresTheBackendsIpInfoWhoseCountryWinsOverTheLocale() throws Exception {
        // The instance is registered only inside the try. The finally block takes it off the
        // default bus even when the wait fails, so no later test receives events here.
        EventBus.getDefault().register(this);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // Waits for the first IP info update. The country is read only after it.
            AppHost.waitFor(() -> ipInfoEvents == 1, 5000);
            // The backend's ipinfo.json names DE; Robolectric's locale is en-US.
            assertEquals("DE", ServerConfig.getInstance().getIpInfo().getCountry());
            // The country code follows the IP info's DE, not the locale's US.
            assertEquals("DE", ServerConfig.getInstance().getCountryCode());
        } finally {
            EventBus.getDefault().unregister(this);
        }
    }
}

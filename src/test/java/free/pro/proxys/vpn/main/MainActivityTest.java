package free.pro.proxys.vpn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import free.pro.proxys.vpn.AppHost;
import free.pro.proxys.vpn.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @Test
    public void launcherShowsTheMainScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connect_btn).getVisibility());
        assertTrue(activity.findViewById(R.id.server_region_layout).isShown());
        assertTrue(activity.findViewById(R.id.proxy_app_layout).isShown());
        assertTrue(activity.findViewById(R.id.tv_feedback_btn).isShown());
    }
}

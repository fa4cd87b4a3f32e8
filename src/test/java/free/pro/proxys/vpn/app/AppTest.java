/*
 * Checks that a single FinishActivityEvent posted on the default EventBus closes every open
 * screen. A MainActivity and an IabActivity are each built through their full Robolectric
 * lifecycle, and pending work is run with AppHost.idle(). The event is then posted, and both
 * activities must report isFinishing().
 */
package free.pro.proxys.vpn.app;

import static org.junit.Assert.assertTrue;

import com.free.ads.event.FinishActivityEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import free.pro.proxys.vpn.AppHost;
import free.pro.proxys.vpn.iab.IabActivity;
import free.pro.proxys.vpn.main.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
    }

    @Test
    public void finishActivityEventFinishesTheOpenScreens() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        IabActivity iab = Robolectric.buildActivity(IabActivity.class).setup().get();
        AppHost.idle();
        EventBus.getDefault().post(new FinishActivityEvent());
        assertTrue(main.isFinishing());
        assertTrue(iab.isFinishing());
    }
}

/*
 * Robolectric checks of the feedback path against AppHost. One test launches MainActivity, taps
 * the feedback button and builds the RequestActivity it starts. That screen's text must carry the
 * support URL, the identifier and a tag made from the app name, country and version. The other
 * test makes SupportHelper.checkRequestUpdates run twice, once with a non-empty updates file and
 * once with an empty one. EmptyMarker posts are counted through the EventBus subscriber.
 */
package free.pro.proxys.vpn.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.blankj.utilcode.utils.Utils;
import com.zendesk.sdk.requests.RequestActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import free.pro.proxys.vpn.AppHost;
import free.pro.proxys.vpn.R;
import free.pro.proxys.vpn.marker.EmptyMarker;
import free.pro.proxys.vpn.support.SupportHelper;

@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    /**
     * Every EmptyMarker received. The second test needs exactly one after both checks.
     */
    private final List<EmptyMarker> markers = new ArrayList<>();

    @Subscribe
    public void onEvent(EmptyMarker marker) {
        markers.add(marker);
    }

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void theFeedbackButtonOpensTheRequestScreenSetUpAtStart() throws Exception {
        // The stored IP info names DE before the activity starts, so the tag built at setup reads
        // UnblockMaster-DE-1.6.5.
        Utils.getSpUtils().put("pref_last_ip_info_key", "{\"country\":\"DE\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.idle();
        main.findViewById(R.id.tv_feedback_btn).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(RequestActivity.class.getName(), opened.getComponent().getClassName());

        Activity requests = Robolectric.buildActivity(RequestActivity.class, opened).setup().get();
        // The request screen's content view is a single TextView. Each assert passes its text as
        // the failure message, so a mismatch shows what was there.
        String shown = ((TextView) shadowOf(requests).getContentView()).getText().toString();
        assertTrue(shown, shown.contains(main.getString(R.string.com_zendesk_sdk_url)));
        assertTrue(shown, shown.contains(main.getString(R.string.com_zendesk_sdk_identifier)));
        assertTrue(shown, shown.contains("UnblockMaster-DE-1.6.5"));
    }

    @Test
    public void requestUpdatesPostTheMarkerOnlyWhenThereAreUpdates() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.idle();
        // LocalBackend rereads its data files on each request. Rewriting this file between the two
        // checks therefore changes what the next check receives.
        Path updates = new File(AppHost.backendCopy(), "zendesk_updates.json").toPath();
        // A non-empty object counts as having updates, so exactly one marker is expected.
        Files.write(updates, "{\"17\": 2}".getBytes("UTF-8"));
        SupportHelper.checkRequestUpdates();
        AppHost.waitFor(() -> markers.size() == 1, 5000);

        // An empty object means no updates, so the marker count must stay at one.
        Files.write(updates, "{}".getBytes("UTF-8"));
        SupportHelper.checkRequestUpdates();
        // The test sleeps and runs the looper because the absence of a second marker cannot be
        // polled for.
        Thread.sleep(500);
        AppHost.idle();
        assertEquals(1, markers.size());
    }
}

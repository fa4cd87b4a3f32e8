/*
 * Tests LoadDataService's order of sources against the local backend that AppHost starts. The init
 * URLs stored in preferences are tried first, then a second source after about five seconds, then
 * the cached response after about ten. Each test waits for the first PingFinishedEvent, which
 * marks the end of a load, and then reads load_source and ServerConfig's lists. Sources are turned
 * off by pointing their preference keys at a refused port, and LocalBackend.stop() makes the
 * second source fail as well.
 */
package free.pro.proxys.vpn.config.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.utils.Utils;
import com.free.base.util.HexCipher;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.LocalBackend;
import free.pro.proxys.vpn.AppHost;
import free.pro.proxys.vpn.config.ServerConfig;
import free.pro.proxys.vpn.config.bean.ServerBean;
import free.pro.proxys.vpn.config.event.PingFinishedEvent;

@RunWith(RobolectricTestRunner.class)
public class LoadDataServiceTest {

    /**
     * Filled by onEvent; the tests poll it to detect the end of a load.
     */
    private final List<PingFinishedEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(PingFinishedEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // Registered before any load starts, so no event is missed.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void refreshTakesTheFirstAnsweringUrlAndPingsEveryServer() throws Exception {
        LoadDataService.startRefresh(RuntimeEnvironment.getApplication());
        AppHost.waitFor(() -> !events.isEmpty(), 5000);

        // Any of the three init URLs may answer first, so only the form of load_source is checked.
        assertTrue(Utils.getSpUtils().getString("load_source").matches("data_load_from_(github|api|api2)"));
        // The backend's list has a fifth server, in GB, that the bundled one lacks.
        List<ServerBean> servers = ServerConfig.getInstance().getServerList();
        assertEquals(5, servers.size());
        for (ServerBean server : servers) {
            // Every server was pinged during the load: each is reachable, with a time under 1000
            // ms.
            assertTrue(server.isReachable());
            assertTrue(server.getPingTime() < 1000);
        }
        // The load also picks a current server and clears the loading flag.
        assertNotNull(ServerConfig.getInstance().getCurrentServer());
        assertFalse(ServerConfig.getInstance().isServerLoading());
    }

    @Test
    public void withTheUrlsDownOrUndecodableFirebaseAnswersAfterFiveSeconds() throws Exception {
        setInitUrlsDown();
        // This one answers at once, with a body that is not an encoded response.
        Utils.getSpUtils().put("pref_github_init_url", "http://127.0.0.1:8765/ipinfo/json");
        long start = System.currentTimeMillis();
        LoadDataService.startRefresh(RuntimeEnvironment.getApplication());
        // The 12000 bound leaves room for the five-second wait before the second source is used.
        AppHost.waitFor(() -> !events.isEmpty(), 12000);

        assertEquals("data_load_from_firebase", Utils.getSpUtils().getString("load_source"));
        // More than 5000 ms passed, so the second source waited instead of following the failures
        // at once.
        assertTrue(System.currentTimeMillis() - start > 5000);
        assertEquals(5, ServerConfig.getInstance().getServerList().size());
        // The response is also stored HexCipher-encoded, and decoding it must give a body with a
        // servers field.
        assertTrue(HexCipher.decode(Utils.getSpUtils().getString("pref_encode_server_response_key")).contains("\"servers\""));
    }

    @Test
    public void aResponseWithNoServersStillEndsTheLoad() throws Exception {
        // Replaces the backend copy's init file with an encoded response holding two empty lists;
        // the load must still post its event and clear the loading flag.
        Files.write(new File(AppHost.backendCopy(), "init").toPath(), HexCipher.encode("{\"servers\": [], \"vip_servers\": []}").getBytes("UTF-8"));
        LoadDataService.startRefresh(RuntimeEnvironment.getApplication());
        AppHost.waitFor(() -> !events.isEmpty(), 5000);
        assertFalse(ServerConfig.getInstance().isServerLoading());
    }

    @Test
    public void withEverySourceDownTheCachedResponseIsUsedAfterTenSeconds() throws Exception {
        setInitUrlsDown();
        // With the backend stopped, the second source fails too, leaving only the cached response.
        LocalBackend.stop();
        long start = System.currentTimeMillis();
        LoadDataService.startRefresh(RuntimeEnvironment.getApplication());
        AppHost.waitFor(() -> !events.isEmpty(), 15000);

        assertEquals("data_load_from_local", Utils.getSpUtils().getString("load_source"));
        // The cache is used only after more than 10000 ms, and it holds the bundled four servers.
        assertTrue(System.currentTimeMillis() - start > 10000);
        assertEquals(4, ServerConfig.getInstance().getServerList().size());
    }

    @Test
    public void aCacheUnderFifteenMinutesOldSkipsTheNetwork() throws Exception {
        // Fourteen minutes old is inside the fifteen-minute window, so startUseCache reads the
        // cache and posts no PingFinishedEvent.
        Utils.getSpUtils().put("pref_encode_response_cache_time_key", System.currentTimeMillis() - 14 * 60 * 1000);
        LoadDataService.startUseCache(RuntimeEnvironment.getApplication());
        AppHost.idle();
        // The sleep and second idle give any network load time to post before checking that none
        // came.
        Thread.sleep(1000);
        AppHost.idle();
        assertTrue(events.isEmpty());
        assertEquals("data_load_from_local", Utils.getSpUtils().getString("load_source"));

        // Sixteen minutes old is past the window, so this time the network is used.
        Utils.getSpUtils().put("pref_encode_response_cache_time_key", System.currentTimeMillis() - 16 * 60 * 1000);
        LoadDataService.startUseCache(RuntimeEnvironment.getApplication());
        AppHost.waitFor(() -> !events.isEmpty(), 5000);
        assertTrue(Utils.getSpUtils().getString("load_source").matches("data_load_from_(github|api|api2)"));
    }

    private static void setInitUrlsDown() {
        // Port 9 (discard) has no listener here, so every init request is refused.
        for (String key : new String[]{"pref_github_init_url", "pref_api_init_url", "pref_api2_init_url"}) {
            Utils.getSpUtils().put(key, "http://127.0.0.1:9/init");
        }
    }
}

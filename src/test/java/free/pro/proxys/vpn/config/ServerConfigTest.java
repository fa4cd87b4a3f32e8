/*
 * Exercises the ServerConfig singleton against the bundled server data and stored preferences. It
 * checks the free and VIP list sizes on first launch, and how a default server is chosen by
 * country. Locale comes from each test's Robolectric qualifiers, and the country comes from stored
 * IP info when present. The last test checks that a VIP list written back survives
 * AppHost.start().
 */
package free.pro.proxys.vpn.config;

import static org.junit.Assert.assertEquals;

import com.blankj.utilcode.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import free.pro.proxys.vpn.AppHost;
import free.pro.proxys.vpn.config.bean.ServerBean;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigTest {

    private ServerConfig config;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        config = ServerConfig.getInstance();
    }

    @Test
    public void firstLaunchShowsTheBundledServers() {
        // Four free and three VIP servers are bundled, and the row counts in other tests build on
        // these numbers.
        assertEquals(4, config.getServerList().size());
        assertEquals(3, config.getVipServerList().size());
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void theDefaultServerIsTheLowestLoadOneOfTheUsersDefaultCountry() {
        // Locale US: default_server2 maps US to US, whose lowest load server is New York.
        config.selectDefaultServer();
        assertEquals("127.0.0.1", config.getCurrentServer().getHost());

        // The IP info wins over the locale: CN maps to JP.
        Utils.getSpUtils().put("pref_last_ip_info_key", "{\"ip\":\"10.0.0.1\",\"country\":\"CN\"}");
        // The result changes after the preference is written, so selectDefaultServer reads the IP
        // info on every call, not once.
        config.selectDefaultServer();
        assertEquals("JP", config.getCurrentServer().getCountry());
    }

    @Test
    @Config(qualifiers = "fr-rFR")
    public void aCountryWithoutDefaultsFallsBackToTheAEntry() {
        config.selectDefaultVipServer();
        assertEquals("US", config.getCurrentVipServer().getCountry());
    }

    @Test
    public void thePingedVipListSurvivesARestart() throws Exception {
        List<ServerBean> pinged = new ArrayList<>(config.getVipServerList());
        pinged.get(0).setPingTime(123);
        // setVipServerList is what puts the changed list where the restart below can find it.
        config.setVipServerList(pinged);

        AppHost.start(); // a new process: ServerConfig is read back from the preferences
        List<ServerBean> restored = ServerConfig.getInstance().getVipServerList();
        assertEquals(3, restored.size());
        assertEquals(123, restored.get(0).getPingTime());
        // Only the VIP list was rewritten, so the free list still holds the bundled four.
        assertEquals(4, ServerConfig.getInstance().getServerList().size());
    }
}

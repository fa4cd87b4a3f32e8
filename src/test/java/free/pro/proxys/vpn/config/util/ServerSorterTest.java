/*
 * Plain JUnit checks of ServerSorter's helpers, run on servers made by the server helper. The
 * first test filters a list by country and picks the lowest-load server from the result. The
 * second adds two servers to a CountryBean and asks for the fastest one by ping, by delay and by
 * reachable time.
 */
package free.pro.proxys.vpn.config.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import free.pro.proxys.vpn.config.bean.CountryBean;
import free.pro.proxys.vpn.config.bean.ServerBean;

public class ServerSorterTest {

    /**
     * The host joins country, load and ping, so every server here gets its own host: busy is US800
     * and idle is US200.
     */
    private static ServerBean server(String country, int load, long ping, long reachable) {
        ServerBean server = new ServerBean();
        server.setCountry(country);
        server.setHost(country + load + ping);
        server.setLoad(load);
        server.setPingTime(ping);
        server.setReachableTime(reachable);
        return server;
    }

    @Test
    public void picksByCountryAndLowestLoad() {
        ServerBean busy = server("US", 80, 0, 0);
        ServerBean idle = server("US", 20, 0, 0);
        ServerBean other = server("JP", 10, 0, 0);
        List<ServerBean> servers = Arrays.asList(busy, other, idle);

        // Lowercase "us" still matches, and the result keeps input order, busy before idle, with
        // the JP server dropped from between them.
        assertEquals(Arrays.asList(busy, idle), ServerSorter.filterServersByCountry("us", servers));
        assertSame(idle, ServerSorter.getLowestLoadServer(ServerSorter.filterServersByCountry("US", servers)));
        // No DE server gives an empty list, and an empty list gives null rather than an exception.
        assertNull(ServerSorter.getLowestLoadServer(ServerSorter.filterServersByCountry("DE", servers)));
    }

    @Test
    public void aCountryTakesItsFastestServerForEachMeasure() {
        CountryBean country = new CountryBean();
        country.setPingTime(777);
        assertEquals(777, country.getPingTime());
        // With no servers added, the ping reads back as set and the delay is 1000.
        assertEquals(1000, country.getDelayTime());

        ServerBean quickPing = server("US", 0, 50, 900);
        ServerBean quickReach = server("US", 0, 300, 40);
        country.addSubItem(quickPing);
        country.addSubItem(quickReach);
        assertSame(quickPing, ServerSorter.getFastestServerByPing(country));
        // The delay pick is expected to match the ping pick (ping 50), not the server with
        // reachable time 40.
        assertSame(quickPing, ServerSorter.getFastestServerByDelay(country));
        assertSame(quickReach, ServerSorter.getFastestServerByReachable(country));
        // After the servers are added, the country's reachable time is its quickest server's 40,
        // not 900.
        assertEquals(40, country.getReachableTime());
    }
}

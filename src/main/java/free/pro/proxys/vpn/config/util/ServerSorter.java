/*
 * Picks one server out of a list by the smallest value of a numeric field, or filters a list by
 * country code. The three getters that take a CountryBean search its sub-items, and
 * getLowestLoadServer searches a plain list. All four share the private lowest scan, and each
 * passes it a Measure that reads one field.
 */
package free.pro.proxys.vpn.config.util;

import free.pro.proxys.vpn.config.bean.CountryBean;
import free.pro.proxys.vpn.config.bean.ServerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks servers from a list or from a country's children. Each getter returns null when there is
 * nothing to pick from.
 */
public class ServerSorter {

    /**
     * Reads the one field that lowest compares, so each getter differs only in this callback.
     */
    private interface Measure {
        long of(ServerBean server);
    }

    /**
     * The servers whose two-letter country code is the given one, in their order.
     */
    public static List<ServerBean> filterServersByCountry(String country, List<ServerBean> servers) {
        // A fresh list is returned each time, so the caller's list is never changed; a null
        // servers list throws on the loop, and a null country throws on the first server.
        List<ServerBean> result = new ArrayList<>();
        for (ServerBean server : servers) {
            // The given code is the receiver, so a server whose own country is null is skipped
            // rather than throwing.
            if (country.equalsIgnoreCase(server.getCountry())) {
                result.add(server);
            }
        }
        return result;
    }

    /**
     * An empty or null list yields null through lowest.
     */
    public static ServerBean getLowestLoadServer(List<ServerBean> servers) {
        return lowest(servers, new Measure() {
            @Override
            public long of(ServerBean server) {
                return server.getLoad();
            }
        });
    }

    public static ServerBean getFastestServerByDelay(CountryBean countryBean) {
        // countryBean itself must be non-null; only its sub-item list may be null or empty, which
        // gives null.
        return lowest(countryBean.getSubItems(), new Measure() {
            @Override
            public long of(ServerBean server) {
                return server.getDelayTime();
            }
        });
    }

    public static ServerBean getFastestServerByPing(CountryBean countryBean) {
        return lowest(countryBean.getSubItems(), new Measure() {
            @Override
            public long of(ServerBean server) {
                return server.getPingTime();
            }
        });
    }

    public static ServerBean getFastestServerByReachable(CountryBean countryBean) {
        return lowest(countryBean.getSubItems(), new Measure() {
            @Override
            public long of(ServerBean server) {
                return server.getReachableTime();
            }
        });
    }

    /**
     * The first server with the lowest measure.
     */
    private static ServerBean lowest(List<ServerBean> servers, Measure measure) {
        ServerBean best = null;
        if (servers != null) {
            for (ServerBean server : servers) {
                // Because the comparison is strict, ties keep the earlier server: for loads 5, 3,
                // 3 the second server wins. The measure of best is read again on every comparison
                // rather than cached.
                if (best == null || measure.of(server) < measure.of(best)) {
                    best = server;
                }
            }
        }
        return best;
    }
}

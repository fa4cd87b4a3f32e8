/*
 * Server helpers: one builds the API URL with the app's identity, the other probes a ServerBean.
 * pingServer runs two probes in turn, a reachability check and then a TCP connect, each bounded by
 * TIMEOUT. One call can therefore block for about two seconds or more, and it must not run on the
 * main thread.
 */
package free.pro.proxys.vpn.config.util;

import android.net.Uri;

import com.blankj.utilcode.utils.AppUtils;
import com.blankj.utilcode.utils.Utils;

import free.pro.proxys.vpn.config.bean.ServerBean;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class ServerRequestUtils {

    /**
     * A probe that takes this long or fails counts as 1000 ms, the same fallback the beans use.
     */
    private static final int TIMEOUT = 1000;

    /**
     * The API request: the base URL with the app's package and version as query parameters, so
     * the result still contains the base URL.
     */
    public static String buildServerUrl(String apiInitUrl) {
        // A base ending in /init becomes /init?pkg=<package name>&ver=<version name>.
        // appendQueryParameter encodes the values.
        return Uri.parse(apiInitUrl).buildUpon()
                .appendQueryParameter("pkg", Utils.getContext().getPackageName())
                .appendQueryParameter("ver", AppUtils.getAppInfo(Utils.getContext()).getVersionName())
                .build().toString();
    }

    /**
     * Blocking. Measures whether the host answers and how fast, and whether a socket to its port
     * connects, and writes the results into the bean. The ping time is the reachable time, or
     * TIMEOUT when the host does not answer.
     */
    public static void pingServer(ServerBean server) {
        long start = System.currentTimeMillis();
        try {
            server.setReachable(InetAddress.getByName(server.getHost()).isReachable(TIMEOUT));
        } catch (IOException e) {
            server.setReachable(false);
        }
        // A failed probe is recorded as 1000 ms, not as the time that actually passed.
        server.setReachableTime(server.isReachable() ? System.currentTimeMillis() - start : TIMEOUT);
        server.setPingTime(server.getReachableTime());

        start = System.currentTimeMillis();
        // A new unconnected socket is made on each call. The finally block closes it whether
        // connect succeeded or threw, including when the host name cannot be resolved.
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(server.getHost(), server.getPort()), TIMEOUT);
            server.setSocketCanConnected(true);
            server.setSocketConnectTime(System.currentTimeMillis() - start);
        } catch (IOException e) {
            server.setSocketCanConnected(false);
            server.setSocketConnectTime(TIMEOUT);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }
}

/*
 * Process-wide store for the VPN's free and VIP server lists, chosen servers,
 * country-to-server-country map, port lists and tester list, mirrored into SpUtils preferences so
 * they survive restarts. Setters update memory and then persist, running server lists and chosen
 * servers through HexCipher.encode. Getters return memory first and fall back to preferences, and
 * the lists and country map fall back further to the bundled init response that initConfig stores
 * on first launch. Country comes from the last IP lookup, else the device locale.
 */
package free.pro.proxys.vpn.config;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.utils.Utils;
import com.free.base.util.HexCipher;
import com.free.ads.AdManager;
import com.free.ads.bean.ContentAdsConfig;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.orhanobut.logger.Logger;

import free.pro.proxys.vpn.R;
import free.pro.proxys.vpn.allconnect.AllVpnStateService;
import free.pro.proxys.vpn.config.util.DeviceIdUtils;
import free.pro.proxys.vpn.config.util.ServerSorter;
import free.pro.proxys.vpn.config.bean.IPBean;
import free.pro.proxys.vpn.config.bean.InitResponse;
import free.pro.proxys.vpn.config.bean.ServerBean;
import free.pro.proxys.vpn.config.event.IpInfoUpdateEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

public class ServerConfig {

    /**
     * Created lazily by getInstance with double-checked locking on the class.
     */
    private static ServerConfig instance = null;

    public static ServerConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new ServerConfig();
                }
            }
        }
        return instance;
    }

    /**
     * The constructor wraps both lists with synchronizedList. setServerList and setVipServerList
     * refill them in place rather than swapping the reference, so a list a caller got earlier sees
     * the new contents.
     */
    private List<ServerBean> serverList;
    private List<ServerBean> vipServerList;
    private boolean serverLoading;
    /**
     * Memory only and never persisted, unlike isVip, which reads preferences.
     */
    private boolean vipMode;
    private ServerBean currentServer;
    private ServerBean currentVipServer;
    /**
     * Maps a country code to a list of server country codes. Only the first entry is used when
     * picking a default, and key "A" serves as the fallback.
     */
    private Map<String, List<String>> defaultServers;

    private long connectTime;

    private AllVpnStateService.ConnectState connectState;

    private ServerConfig() {
        defaultServers = new HashMap<>();
        serverList = Collections.synchronizedList(new ArrayList<ServerBean>());
        vipServerList = Collections.synchronizedList(new ArrayList<ServerBean>());
    }

    public void setConnectTime(long connectTime) {
        this.connectTime = connectTime;
    }

    public long getConnectTime() {
        return connectTime;
    }

    public void setConnectState(AllVpnStateService.ConnectState connectState) {
        this.connectState = connectState;
    }

    public void setVipMode(boolean vipMode) {
        this.vipMode = vipMode;
    }

    public boolean isVipMode() {
        return vipMode;
    }

    /**
     * Null is ignored and keeps the previous choice. The in-memory value is set before storing, so
     * it stays even if serialization fails. The JSON is encoded and saved together with the
     * selection time in milliseconds.
     */
    public void setCurrentServer(ServerBean currentServer) {
        if (currentServer != null) {
            this.currentServer = currentServer;
            try {
                String str = JSON.toJSONString(this.currentServer);
                Utils.getSpUtils().put("pref_encode_current_server_key", HexCipher.encode(str));
                Utils.getSpUtils().put("pref_current_server_select_time_key", System.currentTimeMillis());
                Logger.i("保存当前服务器成功 = " + currentServer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A null argument is ignored. Otherwise the contents are copied into the existing list and the
     * whole list is re-saved encoded.
     */
    public void setServerList(List<ServerBean> serverList) {
        if (this.serverList != null && serverList != null) {
            this.serverList.clear();
            this.serverList.addAll(serverList);
            saveServerList();
        }
    }

    /**
     * Saved as plain JSON, unlike the encoded server lists.
     */
    public void setDefaultServers(Map<String, List<String>> defaultServers) {
        if (defaultServers != null) {
            try {
                this.defaultServers = defaultServers;
                String str = JSON.toJSONString(this.defaultServers);
                Utils.getSpUtils().put("pref_default_server_key", str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void setServerLoading(boolean serverLoading) {
        this.serverLoading = serverLoading;
    }

    /**
     * Once set by initConfig, shouldRunTester returns false.
     */
    private boolean customUrlInit;

    /**
     * The three URLs are stored on every call. The bundled response and default ports are stored
     * only once, guarded by pref_config_first_init, which defaults to true.
     */
    public void initConfig(boolean customUrlInit, String githubInitUrl, String apiInitUrl, String api2InitUrl, String encodeServerResponse) {
        this.customUrlInit = customUrlInit;
        Utils.getSpUtils().put("pref_github_init_url", githubInitUrl);
        Utils.getSpUtils().put("pref_api_init_url", apiInitUrl);
        Utils.getSpUtils().put("pref_api2_init_url", api2InitUrl);

        if (Utils.getSpUtils().getBoolean("pref_config_first_init", true)) {
            //第一次启动
            Logger.d("从内置服务器文件加载...");
            // Later read by getServerList, getVipServerList and getDefaultServerMap when their own
            // stored values are absent.
            Utils.getSpUtils().put("pref_encode_server_response_key", encodeServerResponse);
            Utils.getSpUtils().put("pref_config_first_init", false);

            //直接使用内置的来解析，没有进行任务异步任务。
            Utils.getSpUtils().put("load_source", "data_load_from_local");

            Utils.getSpUtils().put("load_time", System.currentTimeMillis());

            // Same default ports that getTcpPorts and getUdpPorts fall back to.
            List<Integer> tcp = new ArrayList<>();
            tcp.add(443);
            tcp.add(8080);

            List<Integer> udp = new ArrayList<>();
            udp.add(110);
            udp.add(119);

            //保存本地tcp和udp默认配置
            saveTcpPorts(tcp);
            saveUdpPorts(udp);
        }
    }

    /**
     * Reads preferences, not a field, so the value set by the last initConfig call is returned
     * even after a restart.
     */
    public String getGithubInitUrl() {
        return Utils.getSpUtils().getString("pref_github_init_url");
    }

    public void setCurrentVipServer(ServerBean currentVipServer) {
        if (currentVipServer != null) {
            this.currentVipServer = currentVipServer;
            try {
                String str = JSON.toJSONString(this.currentVipServer);
                Utils.getSpUtils().put("pref_encode_vip_current_server_key", HexCipher.encode(str));
                Utils.getSpUtils().put("pref_current_vip_server_select_time_key", System.currentTimeMillis());
                Logger.i("保存VIP当前服务器成功 = " + currentVipServer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void setVipServerList(List<ServerBean> vipServerList) {
        if (this.vipServerList != null && vipServerList != null) {
            this.vipServerList.clear();
            this.vipServerList.addAll(vipServerList);
            saveVipServerList();
        }
    }

    public String getApiInitUrl() {
        return Utils.getSpUtils().getString("pref_api_init_url");
    }

    /**
     * Plain JSON, read back by getTesterList.
     */
    public void saveTesterList(List<String> testList) {
        String str = JSON.toJSONString(testList);
        Utils.getSpUtils().put("pref_tester_key", str);
    }

    public String getApi2InitUrl() {
        return Utils.getSpUtils().getString("pref_api2_init_url");
    }

    /**
     * Null or empty input is ignored, so the stored list is never replaced by an empty one.
     */
    public void saveTcpPorts(List<Integer> tcpPorts) {
        if (tcpPorts != null && !tcpPorts.isEmpty()) {
            String str = JSON.toJSONString(tcpPorts);
            Utils.getSpUtils().put("pref_tcp_list_key", str);
        }
    }

    public void saveUdpPorts(List<Integer> udpPorts) {
        if (udpPorts != null && !udpPorts.isEmpty()) {
            String str = JSON.toJSONString(udpPorts);
            Utils.getSpUtils().put("pref_udp_list_key", str);
        }
    }

    /**
     * Picks the lowest-load server in the first mapped country for the user's country. For
     * example, if "DE" is not in the map and "A" maps to ["US","GB"], only US servers are
     * considered. Returns true whenever no exception occurs, even if nothing matched and the
     * choice is unchanged. A null mapping or an empty country list throws inside the try and gives
     * false.
     */
    public boolean selectDefaultServer() {
        boolean result = false;
        try {
            Logger.i("根据默认国家设置服务器和备用服务器");
            String countryCode = getCountryCode();
            List<String> countryList = getServersFor(countryCode);

            List<ServerBean> srvList = getServerList();
            ServerBean currentServer = ServerSorter.getLowestLoadServer(ServerSorter.filterServersByCountry(countryList.get(0), srvList));
            if (currentServer != null) {
                setCurrentServer(currentServer);
            }
            result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same steps as selectDefaultServer, but over the VIP list, storing the result through
     * setCurrentVipServer.
     */
    public boolean selectDefaultVipServer() {
        boolean result = false;
        try {
            Logger.i("根据默认国家设置服务器和备用服务器");
            String countryCode = getCountryCode();
            List<String> countryList = getServersFor(countryCode);

            List<ServerBean> srvList = getVipServerList();
            ServerBean currentServer = ServerSorter.getLowestLoadServer(ServerSorter.filterServersByCountry(countryList.get(0), srvList));
            if (currentServer != null) {
                setCurrentVipServer(currentServer);
            }
            result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取最近一次解析的ip地址信息
     */
    public IPBean getIpInfo() {
        // Parses the raw body saved by fetchIpInfo. Returns null when nothing is stored or parsing
        // fails.
        try {
            String ipInfo = Utils.getSpUtils().getString("pref_last_ip_info_key");
            Logger.i("用户IP信息 = " + ipInfo);
            if (!TextUtils.isEmpty(ipInfo)) {
                return JSON.parseObject(ipInfo, IPBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Falls back to the "A" entry when the country has no entry or an empty one. Can still return
     * null if "A" is missing too.
     */
    private List<String> getServersFor(String countryCode) {
        List<String> serverCountries = getDefaultServerMap().get(countryCode);
        if (serverCountries == null || serverCountries.isEmpty()) {
            serverCountries = getDefaultServerMap().get("A");
        }
        return serverCountries;
    }

    /**
     * Lookup order: memory, then stored JSON, then the decoded init response. The last step runs
     * only when the map is still null, not merely empty, and setDefaultServers saves its result
     * for next time.
     */
    private Map<String, List<String>> getDefaultServerMap() {
        if (defaultServers == null || defaultServers.isEmpty()) {
            try {
                defaultServers = (Map) JSON.parse(Utils.getSpUtils().getString("pref_default_server_key"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (defaultServers == null) {
            try {
                String response = HexCipher.decode(Utils.getSpUtils().getString("pref_encode_server_response_key"));
                InitResponse initResponse = JSON.parseObject(response, InitResponse.class);
                setDefaultServers(initResponse.getDefaultServers());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return defaultServers;
    }

    /*
    国家二位码
     */
    public String getCountryCode() {
        // Prefers the IP-lookup country over the configuration locale. isChinaRegion uses
        // Locale.getDefault for its fallback instead.
        IPBean ipBean = getIpInfo();
        if (ipBean != null) {
            return ipBean.getCountry();
        } else {
            //获取系统区域定位
            return Utils.getContext().getResources().getConfiguration().locale.getCountry();
        }
    }

    /*
    获取服务器列表
     */
    public List<ServerBean> getServerList() {
        // Restore order: memory, then the stored encoded list, then the init response's servers
        // through setServerList, which also saves them. If a stored list exists but parses empty,
        // the init response is not consulted and the list stays empty.
        try {
            if (serverList == null) {
                serverList = new ArrayList<>();
            }
            if (serverList.isEmpty()) {
                Logger.i("服务器列表为空，需要从本地持久化中还原...");
                String serList = Utils.getSpUtils().getString("pref_server_list_key");
                if (!TextUtils.isEmpty(serList)) {
                    List<ServerBean> srvTmp = JSON.parseArray(HexCipher.decode(serList), ServerBean.class);
                    if (srvTmp != null && !srvTmp.isEmpty()) {
                        serverList.clear();
                        serverList.addAll(srvTmp);
                    }
                } else {
                    setServerList(JSON.parseObject(HexCipher.decode(Utils.getSpUtils().getString("pref_encode_server_response_key")), InitResponse.class).getServers());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverList;
    }

    /*
    获取VIP服务器列表
     */
    public List<ServerBean> getVipServerList() {
        // Same restore order as getServerList, using the VIP key and the init response's VIP list.
        try {
            if (vipServerList == null) {
                vipServerList = new ArrayList<>();
            }
            if (vipServerList.isEmpty()) {
                Logger.i("服务器列表为空，需要从本地持久化中还原...");
                String serList = Utils.getSpUtils().getString("pref_vip_server_list_key");
                if (!TextUtils.isEmpty(serList)) {
                    List<ServerBean> srvTmp = JSON.parseArray(HexCipher.decode(serList), ServerBean.class);
                    if (srvTmp != null && !srvTmp.isEmpty()) {
                        vipServerList.clear();
                        vipServerList.addAll(srvTmp);
                    }
                } else {
                    setVipServerList(JSON.parseObject(HexCipher.decode(Utils.getSpUtils().getString("pref_encode_server_response_key")), InitResponse.class).getVipServerList());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vipServerList;
    }

    public void saveServerList() {
        try {
            // Must stay readable by the HexCipher.decode call in getServerList.
            String str = JSON.toJSONString(serverList);
            Utils.getSpUtils().put("pref_server_list_key", HexCipher.encode(str));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveVipServerList() {
        try {
            String str = JSON.toJSONString(vipServerList);
            Utils.getSpUtils().put("pref_vip_server_list_key", HexCipher.encode(str));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    获取当前用户选择的服务器
     */
    public ServerBean getCurrentServer() {
        // Restores lazily from preferences on the first call. Stays null if nothing was ever
        // saved.
        if (currentServer == null) {
            try {
                Logger.i("当前服务器需要还原...");
                String cur = Utils.getSpUtils().getString("pref_encode_current_server_key");
                if (!TextUtils.isEmpty(cur)) {
                    currentServer = JSON.parseObject(HexCipher.decode(cur), ServerBean.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return currentServer;
    }

    /*
    获取当前用户选择的VIP服务器
     */
    public ServerBean getCurrentVipServer() {
        if (currentVipServer == null) {
            try {
                Logger.i("当前VIP服务器需要还原...");
                String cur = Utils.getSpUtils().getString("pref_encode_vip_current_server_key");
                if (!TextUtils.isEmpty(cur)) {
                    currentVipServer = JSON.parseObject(HexCipher.decode(cur), ServerBean.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return currentVipServer;
    }

    /*
    是否开启广告
     */
    public boolean isAdEnabled() {
        ContentAdsConfig cfgBean = AdManager.getInstance().getContentAdsConfig();
        // Ads count as on only when a config exists and its app status is exactly 1.
        return cfgBean != null && cfgBean.getAppStatus() == 1;
    }

    public void fetchIpInfo() {
        Logger.i("开始加载IpInfo...");
        // Asynchronous GET with 15-second connect and read timeouts.
        OkGo.get(Utils.getContext().getString(R.string.ip_info_url))
                .connTimeOut(15000)
                .readTimeOut(15000)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // Saves the raw body and then posts IpInfoUpdateEvent so listeners can
                        // re-read getIpInfo or getCountryCode. On error only a log is written, and
                        // the previous info stays.
                        Utils.getSpUtils().put("pref_last_ip_info_key", s);
                        Logger.i("IpInfo加载成功 s = " + s);
                        EventBus.getDefault().post(new IpInfoUpdateEvent());
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        Logger.i("IpInfo加载失败 e = " + e);
                    }
                });
    }

    public boolean shouldRunTester() {
        String deviceId = DeviceIdUtils.getDeviceId();
        List<String> tester = getInstance().getTesterList();
        Logger.i("tester = " + tester);
        // True only if all of these hold: not a custom-URL init, a non-empty tester list, a CN
        // region, and this device id absent from the list. For example, list [a,b] in CN on device
        // c gives true, while device a gives false.
        if (customUrlInit || tester.isEmpty() || !getInstance().isChinaRegion() || (tester.indexOf(deviceId) != -1)) {
            return false;
        } else {
            return true;
        }
    }

    private List<String> getTesterList() {
        try {
            String result = Utils.getSpUtils().getString("pref_tester_key");
            if (!TextUtils.isEmpty(result)) {
                return JSON.parseArray(result, String.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Missing or unparsable data gives an empty list, so callers can check isEmpty without a
        // null check.
        return new ArrayList<>();
    }

    private boolean isChinaRegion() {
        IPBean ipBean = getIpInfo();
        if (ipBean != null) {
            return TextUtils.equals(ipBean.getCountry(), "CN");
        } else {
            return TextUtils.equals(Locale.getDefault().getCountry(), "CN");
        }
    }

    public List<Integer> getTcpPorts() {
        String json = Utils.getSpUtils().getString("pref_tcp_list_key");
        List<Integer> list = JSON.parseArray(json, Integer.class);
        if (list == null) {
            list = new ArrayList<>();
        }
        // A null or empty stored list is replaced by the two defaults, which are saved back.
        if (list.isEmpty()) {
            list.add(443);
            list.add(8080);
            saveTcpPorts(list);
        }
        return list;
    }

    public List<Integer> getUdpPorts() {
        String json = Utils.getSpUtils().getString("pref_udp_list_key");
        List<Integer> list = JSON.parseArray(json, Integer.class);
        if (list == null) {
            list = new ArrayList<>();
        }
        // Same fallback as getTcpPorts, with the UDP defaults.
        if (list.isEmpty()) {
            list.add(110);
            list.add(119);
            saveUdpPorts(list);
        }
        return list;
    }

    public boolean isServerLoading() {
        return serverLoading;
    }

    public boolean isVip() {
        // Read from preferences on every call, not cached.
        return Utils.getSpUtils().getBoolean("is_vip");
    }
}

/*
 * Models the initialization payload: a test URL and tester list, the ConfigBean settings, free and
 * VIP server lists, a default-server map, TCP and UDP port lists, and two ad configurations.
 * JSONField annotations map JSON keys that differ from the field names; for example, "vip_servers"
 * fills vipServerList and "default_server2" fills defaultServers. The getters return the stored
 * references themselves, so changing a returned list changes this response.
 */
package free.pro.proxys.vpn.config.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.free.ads.bean.ContentAdsConfig;
import com.free.ads.bean.FamilyAdsConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InitResponse {

    /**
     * Fields without an annotation are matched by their property names, so these expect the keys
     * test_url, tester, config and servers.
     */
    private String test_url;
    private List<String> tester;
    private ConfigBean config;
    private List<ServerBean> servers;
    @JSONField(name = "vip_servers")
    private List<ServerBean> vipServerList;
    @JSONField(name = "default_server2")
    private Map<String, List<String>> defaultServers;
    /**
     * These top-level port lists are kept as ArrayList. ConfigBean carries its own PortsBean with
     * tcp and udp lists, and both can be present in one response.
     */
    @JSONField(name = "tcp")
    private ArrayList<Integer> tcpPorts;
    @JSONField(name = "udp")
    private ArrayList<Integer> udpPorts;
    /**
     * The two ad configurations are only stored and returned here; nothing in this class reads
     * them.
     */
    @JSONField(name = "ads_config")
    private ContentAdsConfig contentAdsConfig;
    @JSONField(name = "family_config")
    private FamilyAdsConfig familyAdsConfig;

    public ConfigBean getConfig() {
        return config;
    }

    public ContentAdsConfig getContentAdsConfig() {
        return contentAdsConfig;
    }

    public Map<String, List<String>> getDefaultServers() {
        return defaultServers;
    }

    public FamilyAdsConfig getFamilyAdsConfig() {
        return familyAdsConfig;
    }

    public List<ServerBean> getServers() {
        return servers;
    }

    public ArrayList<Integer> getTcpPorts() {
        return tcpPorts;
    }

    public String getTest_url() {
        return test_url;
    }

    public List<String> getTester() {
        return tester;
    }

    public ArrayList<Integer> getUdpPorts() {
        return udpPorts;
    }

    public List<ServerBean> getVipServerList() {
        return vipServerList;
    }

    public void setConfig(ConfigBean config) {
        this.config = config;
    }

    public void setContentAdsConfig(ContentAdsConfig contentAdsConfig) {
        this.contentAdsConfig = contentAdsConfig;
    }

    public void setDefaultServers(Map<String, List<String>> defaultServers) {
        this.defaultServers = defaultServers;
    }

    public void setFamilyAdsConfig(FamilyAdsConfig familyAdsConfig) {
        this.familyAdsConfig = familyAdsConfig;
    }

    public void setServers(List<ServerBean> servers) {
        this.servers = servers;
    }

    public void setTcpPorts(ArrayList<Integer> tcpPorts) {
        this.tcpPorts = tcpPorts;
    }

    public void setTest_url(String test_url) {
        this.test_url = test_url;
    }

    public void setTester(List<String> tester) {
        this.tester = tester;
    }

    public void setUdpPorts(ArrayList<Integer> udpPorts) {
        this.udpPorts = udpPorts;
    }

    public void setVipServerList(List<ServerBean> vipServerList) {
        this.vipServerList = vipServerList;
    }

    /**
     * Includes every field and relies on each nested object's own toString, so the server lists
     * print each ServerBean in full.
     */
    @Override
    public String toString() {
        return "InitResponse{" +
                "test_url='" + test_url + '\'' +
                ", tester=" + tester +
                ", config=" + config +
                ", servers=" + servers +
                ", vipServerList=" + vipServerList +
                ", defaultServers=" + defaultServers +
                ", tcpPorts=" + tcpPorts +
                ", udpPorts=" + udpPorts +
                ", contentAdsConfig=" + contentAdsConfig +
                ", familyAdsConfig=" + familyAdsConfig +
                '}';
    }

}

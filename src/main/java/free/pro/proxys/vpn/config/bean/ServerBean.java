/*
 * Describes one server in three groups: connection data (host, port, password, UDP flag), display
 * data (country codes, alias, load, flag) and probe results (ping, reachability, socket connect
 * time). In the expandable list it is the level-1, TYPE_CITY child of a CountryBean. Equality is
 * decided by host. The flag is requested from CountryFlags by country code on each getCountryFlag
 * call and is not taken from the countryFlag field.
 */
package free.pro.proxys.vpn.config.bean;

import android.graphics.Bitmap;

import com.alibaba.fastjson.annotation.JSONField;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import free.pro.proxys.vpn.config.adapter.ServerListAdapter;
import free.pro.proxys.vpn.config.helper.CountryFlags;

public class ServerBean extends AbstractExpandableItem implements MultiItemEntity {

    private int load;
    private String country; // 国家（简称）
    /**
     * The JSON keys are "country_name" and "alisa_name", so the JSON spelling differs from the
     * aliaName field.
     */
    @JSONField(name = "country_name")
    private String countryName; // 国家（全称）
    @JSONField(name = "alisa_name")
    private String aliaName;// 服务器地名
    private String host; // 域名/IP
    private long pingTime; // ping的时间
    private int port; // 端口号
    private String password; // 服务器密钥
    private boolean isUdp; // 是否是UDP协议
    private boolean isVip; // 是否是VIP服务器
    /**
     * Until a probe sets them, a server counts as unreachable and not socket-connectable, with
     * 1000 as both reachable time and socket connect time.
     */
    private boolean reachable = false; // 是否可达
    private long reachableTime = 1000L; // 获取reachable时间

    private boolean socketCanConnected; // Socket 是否连接通
    private long socketConnectTime = 1000L; // Socket 连接时间
    /**
     * Excluded from serialization and never read by getCountryFlag.
     */
    @JSONField(serialize = false)
    private Bitmap countryFlag;

    /**
     * Copies only country, host, load, ping time, port and the UDP flag. Country name, alias,
     * password, the VIP flag and the probe fields keep their defaults in the copy.
     */
    @Override
    public ServerBean clone() {
        ServerBean newBean = new ServerBean();
        newBean.setCountry(country);
        newBean.setHost(host);
        newBean.setLoad(load);
        newBean.setPingTime(pingTime);
        newBean.setPort(port);
        newBean.setUdp(isUdp);
        return newBean;
    }

    /**
     * Any ServerBean with an equal host is equal to this one, whatever its other fields; otherwise
     * the comparison falls back to the superclass.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ServerBean && ((ServerBean) o).getHost().equals(this.getHost())) {
            return true;
        } else {
            return super.equals(o);
        }
    }

    public String getAliaName() {
        return aliaName;
    }

    public String getCountry() {
        return country;
    }

    public Bitmap getCountryFlag() {
        return CountryFlags.loadFlagBitmap(this.country);
    }

    public String getCountryName() {
        return countryName;
    }

    /**
     * Delay is simply the ping time, and CountryBean.getDelayTime reads it from its fastest
     * server.
     */
    public long getDelayTime() {
        return pingTime;
    }

    public String getHost() {
        return host;
    }

    @Override
    public int getItemType() {
        return ServerListAdapter.TYPE_CITY;
    }

    /**
     * Level 1 and TYPE_CITY place this bean as a child row under a level-0 CountryBean.
     */
    @Override
    public int getLevel() {
        return 1;
    }

    public int getLoad() {
        return load;
    }

    public String getPassword() {
        return password;
    }

    public long getPingTime() {
        return pingTime;
    }

    public int getPort() {
        return port;
    }

    public long getReachableTime() {
        return reachableTime;
    }

    public long getSocketConnectTime() {
        return socketConnectTime;
    }

    public boolean isReachable() {
        return reachable;
    }

    public boolean isSocketCanConnected() {
        return socketCanConnected;
    }

    public boolean isUdp() {
        return isUdp;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setAliaName(String aliaName) {
        this.aliaName = aliaName;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setLoad(int load) {
        this.load = load;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPingTime(long pingTime) {
        this.pingTime = pingTime;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    public void setReachableTime(long reachableTime) {
        this.reachableTime = reachableTime;
    }

    public void setSocketCanConnected(boolean socketCanConnected) {
        this.socketCanConnected = socketCanConnected;
    }

    public void setSocketConnectTime(long socketConnectTime) {
        this.socketConnectTime = socketConnectTime;
    }

    public void setUdp(boolean udp) {
        isUdp = udp;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    /**
     * Leaves out the flag bitmap and all probe results.
     */
    @Override
    public String toString() {
        return "ServerBean{" +
                "load=" + load +
                ", country='" + country + '\'' +
                ", countryName='" + countryName + '\'' +
                ", aliaName='" + aliaName + '\'' +
                ", host='" + host + '\'' +
                ", pingTime=" + pingTime +
                ", port=" + port +
                ", password='" + password + '\'' +
                ", isUdp=" + isUdp +
                ", isVip=" + isVip +
                '}';
    }
}

/*
 * Holds the settings block of the init response, with snake_case fields that are read and written
 * only through getters and setters. Flags are ints rather than booleans. ad_enable and
 * allow_self_use_vpn start at 1, p2p_enable and enable_connect_fail_log start at 0, and these
 * values hold until a setter replaces them.
 */
package free.pro.proxys.vpn.config.bean;

public class ConfigBean {

    private int ad_enable = 1;
    private String last_update;
    private int p2p_enable = 0;
    private int enable_connect_fail_log = 0;
    private int use_udp;
    private int allow_self_use_vpn = 1;
    /**
     * Nested TCP and UDP port lists, separate from the top-level "tcp" and "udp" lists that
     * InitResponse carries.
     */
    private PortsBean ports;
    private String config_file;
    /**
     * No unit is given in this class; the value stays 0 until it is set.
     */
    private int port_timeout;

    public int getAd_enable() {
        return ad_enable;
    }

    public int getAllow_self_use_vpn() {
        return allow_self_use_vpn;
    }

    public String getConfig_file() {
        return config_file;
    }

    public int getEnable_connect_fail_log() {
        return enable_connect_fail_log;
    }

    public String getLast_update() {
        return last_update;
    }

    public int getP2p_enable() {
        return p2p_enable;
    }

    public int getPort_timeout() {
        return port_timeout;
    }

    public PortsBean getPorts() {
        return ports;
    }

    public int getUse_udp() {
        return use_udp;
    }

    public void setAd_enable(int ad_enable) {
        this.ad_enable = ad_enable;
    }

    public void setAllow_self_use_vpn(int allow_self_use_vpn) {
        this.allow_self_use_vpn = allow_self_use_vpn;
    }

    public void setConfig_file(String config_file) {
        this.config_file = config_file;
    }

    public void setEnable_connect_fail_log(int enable_connect_fail_log) {
        this.enable_connect_fail_log = enable_connect_fail_log;
    }

    public void setLast_update(String last_update) {
        this.last_update = last_update;
    }

    public void setP2p_enable(int p2p_enable) {
        this.p2p_enable = p2p_enable;
    }

    public void setPort_timeout(int port_timeout) {
        this.port_timeout = port_timeout;
    }

    public void setPorts(PortsBean ports) {
        this.ports = ports;
    }

    public void setUse_udp(int use_udp) {
        this.use_udp = use_udp;
    }
}

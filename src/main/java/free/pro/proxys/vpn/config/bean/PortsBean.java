/*
 * Holds TCP and UDP port-number lists for ConfigBean's ports field; the getters return the stored
 * lists directly.
 */
package free.pro.proxys.vpn.config.bean;

import java.util.List;

public class PortsBean {

    private List<Integer> tcp;
    private List<Integer> udp;

    public List<Integer> getTcp() {
        return tcp;
    }

    public List<Integer> getUdp() {
        return udp;
    }

    public void setTcp(List<Integer> tcp) {
        this.tcp = tcp;
    }

    public void setUdp(List<Integer> udp) {
        this.udp = udp;
    }
}

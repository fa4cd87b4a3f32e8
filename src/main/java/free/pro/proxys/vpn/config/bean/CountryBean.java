/*
 * Groups ServerBean entries under one country for the expandable list, as the level-0,
 * TYPE_COUNTRY row whose sub-items are its servers. The delay, ping and reachable times come from
 * the fastest sub-server that ServerSorter picks, with a fallback when it returns none. Equality
 * and hashCode use only countryName, so two beans with the same full name count as the same
 * country whatever their code, load or servers.
 */
package free.pro.proxys.vpn.config.bean;

import android.graphics.Bitmap;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

import free.pro.proxys.vpn.config.adapter.ServerListAdapter;
import free.pro.proxys.vpn.config.helper.CountryFlags;
import free.pro.proxys.vpn.config.util.ServerSorter;

public class CountryBean extends AbstractExpandableItem<ServerBean> implements MultiItemEntity {

    private String country;     //简称
    private String countryName; //全称

    private int load; //负载

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CountryBean that = (CountryBean) o;

        // Two beans whose names are both null are equal, which matches hashCode returning 0 for a
        // null name.
        return countryName != null ? countryName.equals(that.countryName) : that.countryName == null;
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
     * Returns 1000 when ServerSorter finds no fastest server.
     */
    public long getDelayTime() {
        ServerBean fastestServer = ServerSorter.getFastestServerByDelay(this);
        return (fastestServer != null) ? fastestServer.getDelayTime() : 1000L;
    }

    @Override
    public int getItemType() {
        return ServerListAdapter.TYPE_COUNTRY;
    }

    @Override
    public int getLevel() {
        return 0;
    }

    public int getLoad() {
        return load;
    }

    /**
     * Uses the fastest sub-server's ping when there is one; otherwise it returns the value stored
     * by setPingTime, which is 0 until set.
     */
    public long getPingTime() {
        ServerBean fastestServer = ServerSorter.getFastestServerByPing(this);
        return (fastestServer != null) ? fastestServer.getPingTime() : pingTime;
    }

    public long getReachableTime() {
        ServerBean fastestServer = ServerSorter.getFastestServerByReachable(this);
        return (fastestServer != null) ? fastestServer.getReachableTime() : 1000L;
    }

    @Override
    public int hashCode() {
        return (countryName != null) ? countryName.hashCode() : 0;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setLoad(int load) {
        this.load = load;
    }

    /**
     * This is the fallback ping that getPingTime returns when no sub-server is found; toString
     * also prints it.
     */
    private long pingTime;
    public void setPingTime(long pingTime) {
        this.pingTime = pingTime;
    }

    @Override
    public String toString() {
        return "CountryBean{" +
                "country='" + country + '\'' +
                ", countryName='" + countryName + '\'' +
                ", load=" + load +
                ", pingTime=" + pingTime +
                '}';
    }
}

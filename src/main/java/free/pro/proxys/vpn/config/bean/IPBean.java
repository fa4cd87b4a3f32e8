/*
 * Single-field holder for the country code; it stays null until set.
 */
package free.pro.proxys.vpn.config.bean;

/**
 * The part of the ipinfo JSON the app reads: the two-letter country code.
 */
public class IPBean {

    private String country;

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}

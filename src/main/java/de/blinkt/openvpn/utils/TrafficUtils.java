/*
 * Formats a byte count as text: as bits with decimal prefixes when si is set, otherwise as bytes
 * with binary prefixes.
 */
package de.blinkt.openvpn.utils;

import java.util.Locale;

public class TrafficUtils {
    public static String humanReadableByteCount(long bytes, boolean si) {
        if (si) {
            bytes *= 8;
        }
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + (si ? " bit" : " B");
        }
        // In si mode 1500 bytes become 12000 bits, so exp is 1, the prefix is k and the result is
        // 12.0 kbit.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + "";
        return (si ? String.format(Locale.ENGLISH, "%.1f %sbit", bytes / Math.pow(unit, exp), pre) : String.format(Locale.ENGLISH, "%.1f %sB", bytes / Math.pow(unit, exp), pre));
    }

}

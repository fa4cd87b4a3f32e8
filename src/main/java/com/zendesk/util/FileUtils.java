/*
 * Formats byte counts for display; the one-argument form uses SI units.
 */
package com.zendesk.util;

import java.util.Locale;

public class FileUtils {
    public static String humanReadableFileSize(Long bytes) {
        return humanReadableFileSize(bytes, true);
    }

    /**
     * Null or negative input gives "". The exponent is the largest power of the unit not above the
     * value, e.g. 1500 with SI gives "1.5 kB" and 2048 binary gives "2.0 KiB".
     */
    public static String humanReadableFileSize(Long bytes, boolean isSi) {
        if (bytes != null && bytes >= 0) {
            int unit = isSi ? 1000 : 1024;
            if (bytes < unit) return bytes + " B";
            // The int cast floors the exponent. For example, 999999 with SI gives a log ratio just
            // under 2, so exp is 1 and the result is "1000.0 kB", not "1.0 MB".
            int exp = (int) (Math.log(bytes) / Math.log(unit));
            String pre = (isSi ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (isSi ? "" : "i");
            return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), pre);
        }
        return "";
    }
}

// Replacement for AndroidUtilCode 1.x's ConstUtils: the time units used by TimeUtils.
package com.blankj.utilcode.utils;

public class ConstUtils {

    public enum TimeUnit {
        /**
         * Unlike AndroidUtilCode's TimeUnit, there is no MIN here.
         */
        MSEC(1L), SEC(1000L), HOUR(3600000L), DAY(86400000L);

        final long millis;

        TimeUnit(long millis) {
            this.millis = millis;
        }
    }
}

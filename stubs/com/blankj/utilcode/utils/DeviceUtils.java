// Replacement for AndroidUtilCode 1.x's DeviceUtils: the device maker and model from Build.
package com.blankj.utilcode.utils;

import android.os.Build;

public class DeviceUtils {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}

/*
 * Reads the ANDROID_ID from the secure settings through the app's global Context, with no caching,
 * so each call queries the ContentResolver.
 */
package free.pro.proxys.vpn.config.util;

import android.provider.Settings;

import com.blankj.utilcode.utils.Utils;

public class DeviceIdUtils {

    /**
     * The device's ANDROID_ID, stable for this app on this device.
     */
    public static String getDeviceId() {
        return Settings.Secure.getString(Utils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

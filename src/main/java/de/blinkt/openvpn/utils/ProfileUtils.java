/*
 * Builds the VpnProfile for connecting and applies the per-app choices that AppsManagerActivity
 * stores in the shared preferences.
 */
package de.blinkt.openvpn.utils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.utils.AppUtils;
import com.blankj.utilcode.utils.Utils;

import de.blinkt.openvpn.core.VpnProfile;

import java.util.List;

public class ProfileUtils {

    /**
     * A new OpenVPN profile named after the app. Its connections are set by the caller. Unless the
     * user allowed all apps, only the apps picked in the per-app proxy screen use the tunnel.
     */
    public static VpnProfile createVpnProfile() {
        VpnProfile profile = new VpnProfile();
        profile.mName = AppUtils.getAppName(Utils.getContext());
        // The default is true, so until the user saves a choice, the per-app settings of the
        // profile are left untouched.
        if (!Utils.getSpUtils().getBoolean("key_if_allowed_all_apps", true)) {
            List<String> apps = JSON.parseArray(Utils.getSpUtils().getString("key_allowed_apps"), String.class);
            // When parsing yields null, no app is added, yet the profile is still set to the
            // allowed mode with whatever the list already holds.
            if (apps != null) {
                profile.mAllowedAppsVpn.addAll(apps);
            }
            profile.mAllowedAppsVpnAreDisallowed = false;
        }
        return profile;
    }
}

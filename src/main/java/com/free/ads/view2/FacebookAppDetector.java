/*
 * Reports whether an app with one of the listed Facebook package names is installed, by going
 * through the package manager's list of installed packages.
 */
package com.free.ads.view2;

import android.content.pm.PackageInfo;

import com.blankj.utilcode.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class FacebookAppDetector {
    /**
     * The list is public and mutable, so any entry added at runtime also counts as a match.
     */
    public static List<String> facebookPackages = new ArrayList<>();

    static {
        facebookPackages.add("com.facebook.katana");
        facebookPackages.add("com.facebook.orca");
        facebookPackages.add("com.facebook.lite");
    }

    public static boolean isFacebookInstalled() {

        try {
            // Calls wait for each other on whatever object Utils.getContext() returns.
            synchronized (Utils.getContext()) {
                List<PackageInfo> packs = Utils.getContext().getPackageManager().getInstalledPackages(0);
                for (PackageInfo p : packs) {
                    int index = facebookPackages.indexOf(p.packageName);
                    if (index != -1) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
            // When an exception occurs, the method reports that nothing is installed.
            ex.printStackTrace();
        }
        return false;
    }
}

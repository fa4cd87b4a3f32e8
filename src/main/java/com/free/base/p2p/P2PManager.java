/*
 * Detects running apps whose package or service names contain any entry of a configured substring
 * list. The list comes from a JSON array cached in shared preferences, with the bundled p2p.json
 * asset as fallback. getP2PApps matches it against the deduplicated packages of running services
 * and resolves each hit to an AppInfo. isP2PServiceRunning matches it against service class names
 * and stops at the first hit. Every method is static and keeps no state, so each call re-reads the
 * configuration and re-queries the system.
 */
package com.free.base.p2p;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.blankj.utilcode.utils.AppUtils;
import com.blankj.utilcode.utils.Utils;
import com.orhanobut.logger.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class P2PManager {

    /**
     * Returns an empty list, never null, when no services are reported or nothing matches; each
     * package appears at most once because the running list is deduplicated.
     */
    public static List<AppUtils.AppInfo> getP2PApps() {
        List<String> p2pPackages = getP2PPackages();
        List<AppUtils.AppInfo> resultList = new ArrayList<>();
        List<String> runningApps = getRunningPackageNames(Utils.getContext());
        if (runningApps != null) {
            for (String packageName : runningApps) {
                // Substring match, not equality: an entry "abc" matches the package "com.abc.app".
                if (containsAny(p2pPackages, packageName)) {
                    resultList.add(AppUtils.getAppInfo(Utils.getContext(), packageName));
                }
            }
        }
        return resultList;
    }

    /**
     * Returns null rather than an empty list when no services are reported, so callers must
     * null-check. Class names are fully qualified, so they carry the package and can be matched
     * like package names.
     */
    public static List<String> getRunningServiceNames(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        List<String> resultList;
        if (runningServices == null || runningServices.size() == 0) {
            resultList = null;
        } else {
            resultList = new ArrayList<>();
            for (ActivityManager.RunningServiceInfo service : runningServices) {
                resultList.add(service.service.getClassName());
            }
        }
        return resultList;
    }

    /**
     * True when value contains any entry as a substring, stopping at the first hit; an empty list
     * yields false.
     */
    private static boolean containsAny(List<String> list, String value) {
        boolean result = false;
        for (String item : list) {
            if (value.contains(item)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Same query as getRunningServiceNames but keeps each package once, e.g. two services from
     * com.a give a single com.a entry. Also returns null when no services are reported.
     */
    public static List<String> getRunningPackageNames(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        List<String> resultList;
        if (runningServices == null || runningServices.size() == 0) {
            resultList = null;
        } else {
            resultList = new ArrayList<>();
            for (ActivityManager.RunningServiceInfo service : runningServices) {
                String packageName = service.service.getPackageName();
                if (!resultList.contains(packageName)) {
                    resultList.add(packageName);
                }
            }
        }
        return resultList;
    }

    /**
     * False when no services are reported; one matching service is enough for true.
     */
    public static boolean isP2PServiceRunning() {
        boolean result = false;
        List<String> p2pPackages = getP2PPackages();
        List<String> runningServices = getRunningServiceNames(Utils.getContext());
        if (runningServices != null) {
            for (String service : runningServices) {
                if (containsAny(p2pPackages, service)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 获取P2P软件包列表，缓存为空时取内置配置文件
     */
    public static List<String> getP2PPackages() {
        // Empty default so callers can iterate even when no configuration is found or parsing
        // fails.
        List<String> resultList = new ArrayList<>();
        String result = Utils.getSpUtils().getString("key_p2p_pkgs");
        // A missing key and an empty cached string both fall back to the bundled asset.
        if (TextUtils.isEmpty(result)) {
            result = readP2PConfigFromAssets();
            Logger.i("从内置P2P配置文件取列表 result = " + result);
        } else {
            Logger.i("从缓存P2P配置文件取列表 result = " + result);
        }
        try {
            if (!TextUtils.isEmpty(result)) {
                resultList = com.alibaba.fastjson.JSON.parseArray(result, String.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultList;
    }

    /**
     * Reads the whole asset into memory in 1 KB chunks and decodes it with the platform default
     * charset; returns null when the asset cannot be opened or read.
     */
    private static String readP2PConfigFromAssets() {
        String result = null;
        try {
            InputStream open = Utils.getContext().getAssets().open("p2p.json");
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = -1;
            while ((len = open.read(buf)) != -1) {
                byteArrayOutputStream.write(buf, 0, len);
            }
            result = new String(byteArrayOutputStream.toByteArray());
            open.close();
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}

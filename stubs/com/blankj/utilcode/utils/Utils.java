// Replacement for AndroidUtilCode 1.x's Utils: holds the application context and the shared
// SPUtils over the "utilcode" preferences file.
package com.blankj.utilcode.utils;

import android.content.Context;

public class Utils {
    private static Context context;
    private static SPUtils spUtils;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        spUtils = new SPUtils("utilcode");
    }

    public static Context getContext() {
        if (context == null) {
            throw new NullPointerException("u should init first");
        }
        return context;
    }

    public static SPUtils getSpUtils() {
        return spUtils;
    }
}

/*
 * Screen measurement helpers that read the display metrics of the shared application context.
 */
package com.free.ads.view2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.blankj.utilcode.utils.Utils;

public class DisplayUtils {
    public static int getScreenWidth() {
        WindowManager windowManager = (WindowManager) Utils.getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }

    public static int pxToDp(int px) {
        float densityScale = Utils.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest dp: at density 2.0, 301 px gives
        // 150.5 + 0.5 = 151.
        return (int) (px / densityScale + 0.5f);
    }
}

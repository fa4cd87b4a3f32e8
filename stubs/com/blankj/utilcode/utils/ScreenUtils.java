// Replacement for AndroidUtilCode 1.x's ScreenUtils: the screen width in pixels.
package com.blankj.utilcode.utils;

public class ScreenUtils {

    public static int getScreenWidth() {
        return Utils.getContext().getResources().getDisplayMetrics().widthPixels;
    }
}

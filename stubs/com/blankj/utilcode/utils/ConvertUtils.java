// Replacement for AndroidUtilCode 1.x's ConvertUtils: dp to pixels with the screen density.
package com.blankj.utilcode.utils;

public class ConvertUtils {

    public static int dp2px(float dpValue) {
        float scale = Utils.getContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}

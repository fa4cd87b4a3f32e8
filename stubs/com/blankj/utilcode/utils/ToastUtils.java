// Replacement for AndroidUtilCode 1.x's ToastUtils: shows a string resource as a toast.
package com.blankj.utilcode.utils;

import android.support.annotation.StringRes;
import android.widget.Toast;

public class ToastUtils {

    public static void showShortToast(@StringRes int resId) {
        Toast.makeText(Utils.getContext(), resId, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(@StringRes int resId) {
        Toast.makeText(Utils.getContext(), resId, Toast.LENGTH_LONG).show();
    }
}

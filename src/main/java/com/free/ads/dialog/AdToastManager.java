/*
 * Keeps at most one debug toast on screen. Each show cancels the previous toast before it creates
 * a new AdDebugToast, and nothing is shown unless AdManager reports debug mode.
 */
package com.free.ads.dialog;

import android.widget.Toast;

import com.free.ads.AdManager;
import com.free.ads.bean.AdObject;

public class AdToastManager {

    /**
     * The last toast shown; it is never set back to null, so cancelToast may cancel a toast that
     * has already disappeared.
     */
    private static Toast currentToast;

    public static void cancelToast() {
        if (currentToast != null) {
            currentToast.cancel();
        }
    }


    public static void showDebugToast(AdObject adObject, int loadType) {
        showDebugToastWithMessage(adObject, loadType, null);
    }


    public static void showDebugToastWithMessage(AdObject adObject, int loadType, String errorMsg) {
        if (AdManager.getInstance().isDebugMode()) {
            cancelToast();
            currentToast = new AdDebugToast(adObject, loadType, errorMsg);
            currentToast.show();
        }
    }

}

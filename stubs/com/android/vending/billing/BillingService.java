// Stand-in for the store's in-app billing service, which is not rebuilt: no store is contacted and
// every purchase answers unpaid. Only a test's own call to setPaid makes it answer paid.
package com.android.vending.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class BillingService {

    public interface PurchaseListener {
        void onPurchaseResult(boolean paid);
    }

    private static boolean paid;

    private BillingService() {
    }

    public static void setPaid(boolean paid) {
        BillingService.paid = paid;
    }

    /**
     * Answers on the main thread, as a store's purchase flow does.
     */
    public static void purchase(Activity activity, String sku, final PurchaseListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResult(paid);
            }
        });
    }
}

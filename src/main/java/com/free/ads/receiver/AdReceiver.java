/*
 * A broadcast receiver that, for any broadcast it receives, refreshes the ad configuration, then
 * shows the unlock ad, then loads all ads.
 */
package com.free.ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.free.ads.AdManager;

public class AdReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            AdManager.getInstance().refreshConfig();

            AdManager.getInstance().showUnlockAd();

            AdManager.getInstance().loadAllAds();

        }catch (Exception e){
            // An exception in one step skips the steps after it and is only printed.
            e.printStackTrace();
        }

    }
}

// Stand-in for the Audience Network SDK's InterstitialAd: loads after a post to the main looper (an empty
// placement id fails), show() opens the placeholder AudienceNetworkActivity; no ad network is contacted.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdActivity;

public class InterstitialAd implements Ad {
    private final Context context;
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            // No server is asked: any non-empty placement id loads, unlike the SDK, where fill
            // depends on the network.
            loaded = !TextUtils.isEmpty(placementId);
            if (listener == null) {
                return;
            }
            if (loaded) {
                listener.onAdLoaded(this);
            } else {
                listener.onError(this, new AdError(1001)); // no fill
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Returns void; the SDK's show() returns a boolean.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdActivity.start(context, AudienceNetworkActivity.class, () -> {
            if (listener != null) {
                listener.onInterstitialDismissed(this);
            }
        });
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
        }
    }

    public void destroy() {
        listener = null;
        loaded = false;
    }
}

/*
 * Callback contract in three steps; an implementer receives the AdObject only through onAdLoaded.
 */
package com.free.ads.listener;

import com.free.ads.bean.AdObject;

/**
 * Follows one ad load: it starts, then either loads an ad or fails.
 */
public interface AdListener2 {
    void onStart();

    void onAdLoaded(AdObject adObject);

    void onFailed();
}

package com.free.ads.listener;

import android.view.View;

/**
 * The close or skip click of a full-screen ad.
 */
public interface AdClickListener extends View.OnClickListener {
}

// Stand-in for the Audience Network SDK's MediaView: a plain view in the ad layouts that shows a grey placeholder
// for the ad's cover image.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The ad is ignored; the real MediaView shows the ad's own cover image or video.
     */
    public void setNativeAd(NativeAd nativeAd) {
        setBackgroundColor(Color.LTGRAY);
    }
}

/*
 * Sets up a close button or a countdown skip button on an inflated full-screen ad view, based on
 * its ad place settings. Only the style AD_STYLE_CLOSE_ON_BIG_IMAGE is handled; with any other
 * style the view is left unchanged. A show time of 0 shows a close button right away. Any other
 * show time shows a skip label that counts down and is only wired to the listener when the
 * countdown ends.
 */
package com.free.ads.view2;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.utils.ConvertUtils;
import com.blankj.utilcode.utils.Utils;
import com.free.ads.R;
import com.free.ads.config.AdPlaceBean;
import com.free.ads.listener.AdClickListener;
import com.orhanobut.logger.Logger;

public class AdSkipCloseBinder {
    /**
     * 跳过、关闭按钮显示逻辑
     *
     * @param adPlace 广告位配置
     */
    public static void bindSkipAndClose(final AdPlaceBean adPlace, View adView, final AdClickListener listener) {
        // adPlace is dereferenced right away, so a null place throws a NullPointerException back
        // to the caller.
        if (adPlace.getAdStyle() == AdPlaceBean.AD_STYLE_CLOSE_ON_BIG_IMAGE) {
            View mediaViewBg = adView.findViewById(R.id.ad_native_media_view);
            final TextView adSkip = adView.findViewById(R.id.ad_native_skip);
            ImageView adClose = adView.findViewById(R.id.ad_native_close);
            FrameLayout layout = adView.findViewById(R.id.ad_native_media_view_layout);
            // The media layout gets RelativeLayout params, so its parent in the inflated layout
            // must be a RelativeLayout; the only margin kept is the 16dp bottom one.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = 0;
            layoutParams.rightMargin = 0;
            layoutParams.topMargin = 0;
            layoutParams.bottomMargin = Utils.getContext().getResources().getDimensionPixelOffset(R.dimen.ad_dp16);
            layout.setLayoutParams(layoutParams);
            // The media view gets a fixed height from a dimension resource and FrameLayout params
            // that match its FrameLayout parent.
            mediaViewBg.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    Utils.getContext().getResources().getDimensionPixelOffset(R.dimen.ad_native_media_view_big_height)));
            if (adPlace.getShowTime() == 0) {
                adClose.setVisibility(View.VISIBLE);
                // The close size in the settings is in dp and is converted to pixels for a square
                // button.
                int size = ConvertUtils.dp2px(adPlace.getShowCloseSize());
                // mutate() gives this view its own drawable state, so the new color does not
                // spread to other views that share the same background resource.
                GradientDrawable gradientDrawable = (GradientDrawable) adClose.getBackground().mutate();
                if (!TextUtils.isEmpty(adPlace.getBackGroundColor())) {
                    // Color.parseColor throws IllegalArgumentException on a malformed string; an
                    // empty string keeps the layout's color.
                    gradientDrawable.setColor(Color.parseColor(adPlace.getBackGroundColor()));
                }
                adClose.setLayoutParams(new FrameLayout.LayoutParams(size, size));
                adClose.setOnClickListener(listener);
            } else {
                adSkip.setVisibility(View.VISIBLE);
                int showCloseSize = ConvertUtils.dp2px(adPlace.getShowCloseSize());
                GradientDrawable gradientDrawable = (GradientDrawable) adSkip.getBackground().mutate();
                if (!TextUtils.isEmpty(adPlace.getBackGroundColor())) {
                    gradientDrawable.setColor(Color.parseColor(adPlace.getBackGroundColor()));
                }
                adSkip.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, showCloseSize));
                // Seconds become milliseconds, for example 5 becomes 5000.
                int endValue = adPlace.getShowTime() * 1000;//倒计时
                // The animation runs from 5000 down to 0 over 5000 ms, so its value is always the
                // time left in milliseconds.
                ValueAnimator valueAnimator = ObjectAnimator.ofInt(endValue, 0);
                valueAnimator.setDuration(endValue);
                // While the countdown runs, a tap only writes a log line, so the ad cannot be
                // skipped early.
                adSkip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger.i("click skip btn...");
                    }
                });
                valueAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Only when the animation ends does the label switch to the final skip
                        // text and get the caller's listener.
                        adSkip.setText(R.string.ad_skip_ads_msg);
                        adSkip.setOnClickListener(listener);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animationValue = (int) animation.getAnimatedValue();
                        // Integer division rounds the seconds down: 4999 ms shows 4, so 5 is only
                        // shown at the starting value of 5000.
                        adSkip.setText(Utils.getContext().getString(R.string.ad_skip_ads_count_msg, animationValue / 1000));
                    }
                });
                valueAnimator.start();
            }
        }
    }
}

/*
 * Opens the store page for a package and, when the store app itself was launched, shows a
 * full-screen toast whose inflated content fades in, slides upward and fades out. openRate tries
 * an explicit store activity first, then falls back to openMarket, which tries the market scheme
 * and then the web page. Every launch goes through tryStart, which turns any exception into false.
 * show attaches the view, shows the toast and starts the animation, and cancel stops the animation
 * before dismissing.
 */
package com.brarotro.ratelib.toast;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.Toast;

import com.brarotro.ratelib.R;

public class GpTipToast extends Toast {

    private final Context context;
    private final View view;
    private final ViewGroup container;
    Interpolator interpolator;
    private ValueAnimator animator;

    public GpTipToast(Context context) {
        super(context);

        this.context = context;
        view = LayoutInflater.from(context).inflate(R.layout.rate_gp_tip_toast_layout, null);
        container = view.findViewById(R.id.rate_translation_layout);

        interpolator = new AccelerateDecelerateInterpolator();

        setGravity(Gravity.FILL, 0, 0);
        setDuration(Toast.LENGTH_LONG);
    }

    private static void showDelayed(final Context context){
        if (context != null) {
            // new Handler() binds to the calling thread's Looper, so this must run on a thread
            // that has one; the toast appears 1200 ms later, after the store has opened.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new GpTipToast(context).show();
                }
            }, 1200);
        }
    }


    public static void openRate(Context context, String packagename){
        if(openInPlayStore(context, packagename)){
            showDelayed(context);
        }else{
            openMarket(context, packagename);
        }
    }

    /**
     * Swallows every exception, so callers only learn whether the activity started.
     */
    public static boolean tryStart(Context context, Intent intent){
        boolean started = false;
        try{
            context.startActivity(intent);
            started = true;
        }catch (Exception e){}
        return started;
    }

    public static void openMarket(Context context, String packagename){
        try{
            if (!tryStart(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagename)))) {
                // tryStart never throws, so a failed market launch is turned into this exception
                // to reach the web fallback in the catch.
                throw new ActivityNotFoundException();
            }
        }catch (ActivityNotFoundException e){
            tryStart(context,
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packagename))
            );
        }
    }

    public static boolean openInPlayStore(Context context, String packagename){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.vending", "com.google.android.finsky.activities.MainActivity");
        intent.setData(Uri.parse("market://details?id=" + packagename));
        return tryStart(context, intent);
    }

    public void applyView() {
        super.setView(view);
    }

    public void startAnimation() {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        // Equals half the display height because the quarter heights cancel; on a 1920-pixel
        // display the content travels up 960 pixels.
        final int translation = (wm.getDefaultDisplay().getHeight() / 2 + wm.getDefaultDisplay().getHeight() / 4) - wm.getDefaultDisplay().getHeight() / 4;
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0.0F, 1.0F);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha;
                float scale;
                float fr = ((Float)animation.getAnimatedValue()).floatValue();
                // Each cycle has three parts: up to 0.25, alpha rises from 0 to 1 while scale
                // shrinks from 1.5 to 1 (fr 0.1 gives alpha 0.4, scale 1.3); from 0.75, alpha
                // falls as 4(1 - fr) back to 0; in between both stay at 1.
                if(fr <= 0.25D) {
                    alpha = 4.0F * fr;
                    scale = 1.5F - 0.5F * (4.0F * fr);
                } else {
                    alpha = 1.0F;
                    scale = 1.0F;
                }
                if(fr >= 0.75D) {
                    alpha = 4.0F * (1.0F - fr);
                    scale = 1.0F;
                }
                // Upward travel starts at fr 0.25 and spans the remaining 0.75 of the cycle, eased
                // by the accelerate-decelerate curve; at fr 0.625 the input is 0.5, the curve
                // gives 0.5, and the offset is -480 on a 1920-pixel display.
                final int delta = -((int)(translation * interpolator.getInterpolation(Math.max(fr - 0.25F, 0.0F) / 0.75F)));
                container.setAlpha(alpha);
                container.setScaleX(scale);
                container.setScaleY(scale);
                container.setTranslationY(delta);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            public void onAnimationStart(Animator animation) {
            }
            public void onAnimationRepeat(Animator animation) {
            }
            public void onAnimationEnd(Animator animation) {
                animator.cancel();
            }
            public void onAnimationCancel(Animator animation) {
            }
        });
        animator.setDuration(1500);
        // One repeat with RESTART plays the 1500 ms cycle twice, 3000 ms in all.
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    @Override
    public void cancel() {
        if(animator != null) {
            animator.cancel();
        }
        animator = null;
        super.cancel();
    }

    @Override
    public void show() {
        // Toast.show needs a view, so it is attached first; the animation starts once the toast is
        // shown.
        applyView();
        super.show();
        startAnimation();
    }
}

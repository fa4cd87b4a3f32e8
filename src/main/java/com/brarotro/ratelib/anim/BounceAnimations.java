/*
 * Builds a three-stage animation for a view: it grows from nothing while moving by the negated
 * offsets, pulses, then shrinks back to its starting place. All eleven animators are played
 * together, so the stages are ordered only by their durations and start delays: 0 to 700 ms, 700
 * to 1600 ms and 1600 to 2300 ms. The returned set is not started; the caller starts it.
 */
package com.brarotro.ratelib.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class BounceAnimations {
    public static AnimatorSet createBounce(View view,float translationX,float translationY) {
        //主
        ObjectAnimator objectAnimator1=ObjectAnimator.ofFloat(view, View.SCALE_X,  0.0f,1.0f).setDuration(700);
        ObjectAnimator objectAnimator2=ObjectAnimator.ofFloat(view, View.SCALE_Y,  0.0f,1.0f).setDuration(700);
        // Offsets are negated, so a positive translationX moves the view left and a positive
        // translationY moves it up.
        ObjectAnimator objectAnimator3=ObjectAnimator.ofFloat(view, View.TRANSLATION_X,  0.0f,-translationX).setDuration(700);
        ObjectAnimator objectAnimator4=ObjectAnimator.ofFloat(view, View.TRANSLATION_Y,  0.0f,-translationY).setDuration(700);

        //震动
        ObjectAnimator objectAnimator5=ObjectAnimator.ofFloat(view, View.SCALE_X,   1.0f,0.85f,0.9f,0.95f,1.0f,0.95f,0.9f,0.85f,1.0f).setDuration(900);
        ObjectAnimator objectAnimator6=ObjectAnimator.ofFloat(view, View.SCALE_Y,   1.0f,0.85f,0.9f,0.95f,1.0f,0.95f,0.9f,0.85f,1.0f).setDuration(900);
        ObjectAnimator objectAnimator7=ObjectAnimator.ofFloat(view, View.ALPHA,  1.0f,0.75f,0.8f,0.85f,1.0f,0.85f,0.8f,0.75f,1.0f).setDuration(900);
        objectAnimator5.setStartDelay(700);
        objectAnimator6.setStartDelay(700);
        objectAnimator7.setStartDelay(700);

        //消失
        ObjectAnimator objectAnimator8=ObjectAnimator.ofFloat(view, View.SCALE_X,  1.f,0.0f).setDuration(700);
        ObjectAnimator objectAnimator9=ObjectAnimator.ofFloat(view, View.SCALE_Y,  1.f,0.0f).setDuration(700);
        ObjectAnimator objectAnimator10=ObjectAnimator.ofFloat(view, View.TRANSLATION_X,  -translationX,0.0f).setDuration(700);
        ObjectAnimator objectAnimator11=ObjectAnimator.ofFloat(view, View.TRANSLATION_Y,  -translationY,0.0f).setDuration(700);

        objectAnimator8.setStartDelay(1600);
        objectAnimator9.setStartDelay(1600);
        objectAnimator10.setStartDelay(1600);
        objectAnimator11.setStartDelay(1600);

        AnimatorSet animatorSet=new AnimatorSet();
        animatorSet.playTogether(objectAnimator1,objectAnimator2,objectAnimator3,objectAnimator4,
                objectAnimator5,objectAnimator6,objectAnimator7,
                objectAnimator8,objectAnimator9,objectAnimator10,objectAnimator11);
        return animatorSet;
    }

}

/*
 * Gives ad activities a helper that paints a root view with one of five gradient drawables picked
 * at random, and does nothing when the view is null.
 */
package com.free.ads.base;

import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.free.ads.R;

import java.util.Random;

public class BaseAdActivity extends AppCompatActivity {


    protected void setRandomColorBackground(View rootView) {
        if (rootView != null) {

            Random random = new Random();
            // nextInt(5) returns 0 to 4 inclusive, so each value maps to exactly one case below
            // and no default branch is needed; for example, index 3 selects the light blue
            // gradient.
            int index = random.nextInt(5);

            switch (index) {
                case 0:
                    rootView.setBackgroundResource(R.drawable.ad_bg_gradient_blue);
                    break;
                case 1:
                    rootView.setBackgroundResource(R.drawable.ad_bg_gradient_green);
                    break;
                case 2:
                    rootView.setBackgroundResource(R.drawable.ad_bg_gradient_green_blue);
                    break;
                case 3:
                    rootView.setBackgroundResource(R.drawable.ad_bg_gradient_light_blue);
                    break;
                case 4:
                    rootView.setBackgroundResource(R.drawable.ad_bg_gradient_light_green);
                    break;
            }
        }
    }
}

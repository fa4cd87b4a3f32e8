/*
 * A toast with a custom layout that shows one message at the bottom of the screen. The resource-id
 * constructor resolves the string and passes it to the String constructor.
 */
package com.free.ads.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.free.ads.R;

public class AdInfoToast extends Toast {

    /**
     * Resolving the id throws if msgResId is not a string resource.
     */
    public AdInfoToast(Context context, int msgResId) {
        this(context, context.getString(msgResId));
    }

    public AdInfoToast(Context context, String message) {
        super(context);
        View toastView = LayoutInflater.from(context).inflate(R.layout.ad_show_ads_toast_view, null);

        TextView textView = toastView.findViewById(R.id.ad_toast_info);

        textView.setText(message);

        setView(toastView);

        setGravity(Gravity.BOTTOM, 0, 0);
        setDuration(Toast.LENGTH_SHORT);
    }
}

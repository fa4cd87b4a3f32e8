/*
 * A debug toast that describes one ad load: the app name, ad place id, source, placement id, and a
 * format label picked from the ad object's concrete class. When loadType is 1 or 2 it adds the
 * start, finish and elapsed load times. When loadType is 2 and the error is non-empty it also
 * shows the error text. The screen position shows the stage: top for a started load, center for
 * success, bottom for everything else. AdToastManager creates it, and only in debug mode.
 */
package com.free.ads.dialog;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.utils.AppUtils;
import com.blankj.utilcode.utils.ConstUtils;
import com.blankj.utilcode.utils.TimeUtils;
import com.blankj.utilcode.utils.Utils;
import com.free.ads.R;
import com.free.ads.bean.AdObject;
import com.free.ads.bean.AdmobAdvanceAd;
import com.free.ads.bean.AdmobIntAd;
import com.free.ads.bean.AdmobNativeAd;
import com.free.ads.bean.FbIntAd;
import com.free.ads.bean.FbNativeAd;

/**
 * Every string and the layout come from the global utility context; the constructor takes no
 * context of its own.
 */
public class AdDebugToast extends Toast {
    // loadType: 0 = load started, 1 = load succeeded, 2 = load failed
    public AdDebugToast(AdObject adObject, int loadType, String error) {
        super(Utils.getContext());

        View toastView = LayoutInflater.from(Utils.getContext()).inflate(R.layout.ad_debug_toast_view, null);

        TextView appName = toastView.findViewById(R.id.ad_debug_app_name);

        appName.setText(Utils.getContext().getString(R.string.ad_debug_ad_app_name, AppUtils.getAppName(Utils.getContext())));

        TextView adPlaceId = toastView.findViewById(R.id.ad_debug_ad_place_id);

        adPlaceId.setText(Utils.getContext().getString(R.string.ad_debug_ad_place_id, adObject.getAdPlaceId()));

        TextView adSource = toastView.findViewById(R.id.ad_debug_ad_source);
        adSource.setText(Utils.getContext().getString(R.string.ad_debug_ad_source, adObject.getSourceName()));

        TextView adPlacementId = toastView.findViewById(R.id.ad_debug_ad_placement_id);
        adPlacementId.setText(Utils.getContext().getString(R.string.ad_debug_ad_placement_id, adObject.getAdPlacementId()));

        TextView adFormat = toastView.findViewById(R.id.ad_debug_ad_format);

        // The first matching class wins; any other AdObject subtype is labelled Unknown Format.
        if (adObject instanceof AdmobIntAd) {
            adFormat.setText(Utils.getContext().getString(R.string.ad_debug_ad_format, "Admob Int"));
        } else if (adObject instanceof AdmobNativeAd) {
            adFormat.setText(Utils.getContext().getString(R.string.ad_debug_ad_format, "Admob Native"));
        } else if (adObject instanceof FbIntAd) {
            adFormat.setText(Utils.getContext().getString(R.string.ad_debug_ad_format, "Fb Int"));
        } else if (adObject instanceof FbNativeAd) {
            adFormat.setText(Utils.getContext().getString(R.string.ad_debug_ad_format, "Fb Native"));
        } else if (adObject instanceof AdmobAdvanceAd) {
            adFormat.setText(Utils.getContext().getString(R.string.ad_debug_ad_format, "Admob Advance"));
        } else {
            adFormat.setText(Utils.getContext().getString(R.string.ad_debug_ad_format, "Unknown Format"));
        }


        // The timing rows become visible only here, so a load that has just started shows no
        // times.
        if (loadType == 2 || loadType == 1) {
            TextView adStartLoadTime = toastView.findViewById(R.id.ad_debug_ad_start_load_time);

            adStartLoadTime.setVisibility(View.VISIBLE);

            // Both timestamps are in milliseconds and are formatted by TimeUtils with its default
            // pattern.
            adStartLoadTime.setText(Utils.getContext().getString(R.string.ad_debug_ad_start_load_time, TimeUtils.millis2String(adObject.getStartLoadTime())));


            TextView adFinishLoadTime = toastView.findViewById(R.id.ad_debug_ad_finish_load_time);

            adFinishLoadTime.setVisibility(View.VISIBLE);

            adFinishLoadTime.setText(Utils.getContext().getString(R.string.ad_debug_ad_finish_load_time, TimeUtils.millis2String(adObject.getLoadFinishTime())));


            TextView adLoadConsumeTime = toastView.findViewById(R.id.ad_debug_ad_load_consume_time);

            adLoadConsumeTime.setVisibility(View.VISIBLE);

            // The elapsed time is the gap between the start and finish timestamps, expressed in
            // seconds by TimeUtils.
            adLoadConsumeTime.setText(Utils.getContext().getString(R.string.ad_debug_ad_consume_time, TimeUtils.getTimeSpan(adObject.getStartLoadTime(), adObject.getLoadFinishTime(), ConstUtils.TimeUnit.SEC)));

        }


        // The error row appears only for failures; a null or empty message keeps it hidden.
        if (loadType == 2 && !TextUtils.isEmpty(error)) {

            TextView adErrorMsgText = toastView.findViewById(R.id.ad_debug_ad_error_msg);
            adErrorMsgText.setVisibility(View.VISIBLE);
            adErrorMsgText.setText(error);

        }


        setView(toastView);
        // Any loadType other than 0 or 1, including 2, goes to the bottom.
        if (loadType == 0) {
            setGravity(Gravity.TOP, 0, 0);
        } else if (loadType == 1) {
            setGravity(Gravity.CENTER, 0, 0);
        } else {
            setGravity(Gravity.BOTTOM, 0, 0);
        }
        // The duration is short, and AdToastManager cancels any earlier toast before it shows the
        // next one.
        setDuration(Toast.LENGTH_SHORT);
    }
}

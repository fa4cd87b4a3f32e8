/*
 * Static entry points for an in-app rating prompt: whether to show it, recording each show, and
 * launching the store page, a feedback email or a share sheet. Both the show decision and the show
 * bookkeeping read and write counters kept by RatePrefs. Callers check shouldShowRate before
 * displaying the prompt and call recordRateShow once it is displayed. enableMask suppresses later
 * prompts for a while and markRatedGood suppresses them for good.
 */
package com.brarotro.ratelib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import com.blankj.utilcode.utils.AppUtils;
import com.blankj.utilcode.utils.ConstUtils;
import com.blankj.utilcode.utils.DeviceUtils;
import com.blankj.utilcode.utils.TimeUtils;
import com.blankj.utilcode.utils.Utils;
import com.orhanobut.logger.Logger;
import com.brarotro.ratelib.toast.GpTipToast;

public class RateHelper {

    public static void rateApp(Context context) {//在官方市场上打开应用评价界面   或者打分
        // The package name comes from the global Utils context, so the passed context is only used
        // to launch the activity.
        GpTipToast.openRate(context, Utils.getContext().getPackageName());
    }

    public static void openMarket(Context context, String packageName) {  //打开应用市场详情页，失败则打开网页
        try {
            // If no app handles the market scheme, startActivity throws ActivityNotFoundException
            // and the catch retries with the web page for the same package.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            // Needed when the context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }
    }

    public static boolean shouldShowRate() {//是否应该弹出打分
        // A recorded good rating blocks the prompt before any mask check.
        if (RatePrefs.hasRatedGood()) {
            return false;
        }

        boolean mask = RatePrefs.isMask();
        int tryShowTimes = RatePrefs.getTryShowTimes();
        long maskStartTime = RatePrefs.getMaskStartTime();

        // maskStartTime holds the show count captured by enableMask, not a clock time, so the mask
        // lifts after 20 more recorded shows: masked at count 5, the prompt returns once the count
        // reaches 25, and the flag is cleared.
        if (!mask || tryShowTimes >= maskStartTime + 20) {
            RatePrefs.setMask(false);
            return true;
        }
        return false;
    }

    public static void recordRateShow() {//记录打分显示
        RatePrefs.incrementTryShowTimes();

        long lastShowTime = RatePrefs.getLastShowTime();
        // The previous timestamp is read before it is overwritten so the gap since the last show
        // can still be measured.
        RatePrefs.setLastShowTime(System.currentTimeMillis());

        long timeSpanByNow = TimeUtils.getTimeSpanByNow(lastShowTime, ConstUtils.TimeUnit.HOUR);
        // A zero timestamp means no earlier show, so the first show increments the daily count;
        // after a gap of 24 hours or more the daily count is reset to 0 instead.
        if (lastShowTime != 0 && timeSpanByNow >= 24) {
            RatePrefs.setTodayShowTimes(0);
        } else {
            RatePrefs.incrementTodayShowTimes();
        }
    }

    public static void sendFeedback(Context context) {//发送反馈
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@company.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.rate_feedback_title));

        String str = "\n\n" + context.getString(R.string.rate_feedback_edit_hint);
        AppUtils.AppInfo appInfo = AppUtils.getAppInfo(Utils.getContext());
        str += "\nVersionCode : " + appInfo.getVersionCode();
        str += "\nVersionName : " + appInfo.getVersionName();
        str += "\nDevice Manufacturer: " + DeviceUtils.getManufacturer();
        str += "\nDevice Brand/Model: " + DeviceUtils.getModel();
        str += "\nSystem Version: " + Build.VERSION.RELEASE;
        Logger.d("str = " + str);

        intent.putExtra(Intent.EXTRA_TEXT, str);
        // When no installed app handles the send intent, a toast is shown instead of starting an
        // activity.
        if (intent.resolveActivity(Utils.getContext().getPackageManager()) == null) {
            Toast.makeText(context, "Operation failed.", Toast.LENGTH_SHORT).show();
        } else {
            // NEW_TASK lets a non-Activity context start the chooser.
            Intent realIntent = Intent.createChooser(intent, context.getString(R.string.rate_feedback_title));
            realIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(realIntent);
        }
    }


    public static void enableMask() {//启用遮罩
        RatePrefs.setMask(true);
        // Stores the current show count, not a time, as the point from which shouldShowRate counts
        // 20 further shows.
        RatePrefs.setMaskStartTime(RatePrefs.getTryShowTimes());
    }

    public static void shareApp(Context context) {//推荐给朋友
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        shareIntent.setType("text/plain");
        if (shareIntent.resolveActivity(context.getPackageManager()) == null) {
            Toast.makeText(context, "Operation failed.", Toast.LENGTH_SHORT).show();
        } else {
            context.startActivity(shareIntent);
        }
    }

    public static void markRatedGood() {//标记已好评
        RatePrefs.setRatedGood();
    }
}

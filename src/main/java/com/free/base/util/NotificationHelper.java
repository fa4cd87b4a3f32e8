/*
 * Builds and posts status-bar notifications for the network-changed, speed and at-risk cases.
 * buildNotification sets icon, text, auto-cancel and an accent color chosen by type, and attaches
 * a content intent for the activity with the MAIN action. The three show methods fetch localized
 * strings and post the result. All of them post under the same id 199, so each replaces whatever
 * the previous one showed.
 */
package com.free.base.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.blankj.utilcode.utils.AppUtils;
import com.blankj.utilcode.utils.Utils;
import com.free.base.R;
import com.orhanobut.logger.Logger;

public class NotificationHelper {
    public static Notification buildNotification(Context context, String title, String desc, int type) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(title);
        builder.setContentText(desc);
        builder.setAutoCancel(true);
        builder.setCategory("service");
        switch (type) {
            case 0:// 错误通知
                builder.setColor(ContextCompat.getColor(context, R.color.error_text));
                break;
            case 1:// 提醒通知
                builder.setColor(ContextCompat.getColor(context, R.color.warning_text));
                break;
            case 2:// 成功通知
                builder.setColor(ContextCompat.getColor(context, R.color.success_text));
                break;
            // Any other type leaves the accent color unset.
            default:
                break;
        }
        Intent intent = new Intent();
        intent.setAction("free.pro.proxys.vpn.MAIN");
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Request code 0 and an identical intent make every notification share one PendingIntent;
        // FLAG_UPDATE_CURRENT updates it in place instead of creating another.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        return builder.build();
    }

    /**
     * 通知用户网络已变化
     */
    public static void showNetChangedNotify(Context context) {
        Logger.i("startNetChangeNotify");
        String title = context.getString(R.string.notify_net_changed_title);
        String content = context.getString(R.string.notify_net_changed_content);
        // Type 0 selects the error color.
        Notification notification = buildNotification(context, title, content, 0);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);
        notificationManager.notify(199, notification);
    }

    /**
     * 显示当前网速信息
     */
    public static void showSpeedNotify(Context context, String content) {
        // The title is formatted with the app name; callers pass the already formatted speed text,
        // shown with the success color of type 2.
        String title = context.getString(R.string.notify_network_speed_title, AppUtils.getAppName(Utils.getContext()));
        Notification notification = buildNotification(context, title, content, 2);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);
        notificationManager.notify(199, notification);
    }

    /**
     * 显示是否存在危险通知
     */
    public static void showAtRiskNotify(Context context) {
        Logger.i("startAtRiskNotify");
        String title = context.getString(R.string.notify_is_off_title,
                AppUtils.getAppName(Utils.getContext()));
        String content = Utils.getContext().getString(R.string.notify_is_off_content);
        // Type 0 again, so this shares the error color with the network-changed notice.
        Notification notification = buildNotification(context, title, content, 0);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);
        notificationManager.notify(199, notification);
    }
}

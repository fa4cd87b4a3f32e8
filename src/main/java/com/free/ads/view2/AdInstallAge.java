/*
 * Sorts the user into one of three tiers by how long ago the app was first installed, then turns
 * that tier into an ad parameter name or a tier number that starts at 1. getInstallTime reads the
 * first-install timestamp for the current package, getInstallAgeTier turns it into an age in
 * seconds and compares it with the two-day and six-day limits, and the two public mappers call
 * those two in that order.
 */
package com.free.ads.view2;

import com.blankj.utilcode.utils.AppUtils;
import com.blankj.utilcode.utils.ConstUtils;
import com.blankj.utilcode.utils.TimeUtils;
import com.blankj.utilcode.utils.Utils;

/**
 * 按安装时长给用户分层
 */
public class AdInstallAge {

    /**
     * 2天（秒）
     */
    public static final long TWO_DAY = 172800;
    /**
     * 6天（秒）
     */
    public static final long SIX_DAY = 518400;
    /**
     * 2天以内新用户
     */
    public static final int ADVANCE_USER = 0;
    /**
     * 2-6天活跃用户
     */
    public static final int NOVAL_USER = 1;
    /**
     * 6天以上老用户
     */
    public static final int OLD_USER = 2;

    /**
     * 根据时间分层
     * 0:Lv1
     * 1:Lv2
     * 2:Lv3
     *
     * @param mInstallTime 安装时间，0 表示当前时间
     * @return 分层
     */
    public static int getInstallAgeTier(long mInstallTime) {
        long mInstallAge;
        // An install time of 0 is replaced by the current time, so the age comes out as 0 seconds
        // and the tier is ADVANCE_USER.
        if (mInstallTime == 0) {
            mInstallTime = System.currentTimeMillis();
        }
        // Example: an install three days ago gives 259200 seconds, which is not below 172800 but
        // is below 518400, so the result is NOVAL_USER.
        mInstallAge = TimeUtils.getTimeSpanByNow(mInstallTime, ConstUtils.TimeUnit.SEC);
        // Each limit is exclusive: an age of exactly 172800 seconds already falls into the second
        // tier.
        if (mInstallAge < TWO_DAY) {//小于2天，显示LV1
            return AdInstallAge.ADVANCE_USER;
        } else if (mInstallAge < SIX_DAY) {
            return AdInstallAge.NOVAL_USER;
        } else {
            return AdInstallAge.OLD_USER;
        }
    }

    public static String getAdParamName() {
        String paramName;
        // getInstallAgeTier only returns 0, 1 or 2, so the default branch just repeats the
        // new-user name.
        switch (getInstallAgeTier(getInstallTime())) {
            case ADVANCE_USER:
                paramName = "adparam1";
                break;
            case NOVAL_USER:
                paramName = "adparam2";
                break;
            case OLD_USER:
                paramName = "adparam3";
                break;
            default:
                paramName = "adparam1";
                break;
        }
        return paramName;
    }

    /**
     * 广告分层
     *
     * @return 从 1 开始的分层编号
     */
    public static int getAdTierNumber() {
        // Shifts the tiers 0, 1 and 2 to the numbers 1, 2 and 3.
        return getInstallAgeTier(getInstallTime()) + 1;
    }

    /***
     * 安装时间
     * @return 首次安装时间
     */
    public static long getInstallTime() {
        return AppUtils.getAppFirstInstallTime(Utils.getContext(), Utils.getContext().getPackageName());
    }
}

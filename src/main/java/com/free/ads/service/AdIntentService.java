/*
 * Refreshes the ad configuration at most once an hour by racing two sources: Firebase Remote
 * Config and an HTTP URL supplied by AdManager. startRefresh sends the refresh action,
 * onStartCommand hands it to handleIntent, and refreshAdConfig returns early while the stored
 * config is under an hour old; otherwise it records startTime and starts both requests. Whichever
 * answer reaches applyConfig first with a non-empty body is stored in shared preferences with a
 * timestamp, and AdConfigLoadedEvent is posted. The later answer then finds the cache fresh and is
 * dropped.
 */
package com.free.ads.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.utils.ConstUtils;
import com.blankj.utilcode.utils.TimeUtils;
import com.blankj.utilcode.utils.Utils;
import com.free.ads.AdManager;
import com.free.ads.analytics.AdEventLogger;
import com.free.ads.config.AdsConfigBean;
import com.free.ads.event.AdConfigLoadedEvent;
import com.free.ads.view2.AdInstallAge;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.orhanobut.logger.Logger;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

// 广告配置刷新服务
public class AdIntentService extends Service {
    /**
     * Kept in a field so that the success callback can activate and read the values fetched by
     * this same instance.
     */
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Set when a refresh begins. Both callbacks measure elapsed load time from it, and the URL
     * error path compares the elapsed time with the 8000 ms limit.
     */
    private long startTime;

    private void refreshAdConfig() {
        if (isConfigCacheValid())
            return;
        startTime = System.currentTimeMillis();
        AdEventLogger.logEvent("loadStart");
        fetchFirebaseConfig();
        requestGithubConfig();
    }

    public static void startRefresh(Context context) {
        Intent i = new Intent(context, AdIntentService.class);
        i.setAction("com.free.ads.service.action.refresh_data");
        // The action string must match the one handleIntent checks, or the intent is ignored.
        context.startService(i);
    }

    private void applyConfig(String remoteConfigName, String adparam, String logEvent) {
        // The cache check is repeated because both sources call this method. For example, Firebase
        // answers at 2 s and stores a timestamp; the URL answer at 3 s then sees a config under
        // 3600 s old and is skipped.
        if (!TextUtils.isEmpty(adparam) && !isConfigCacheValid()) {
            AdEventLogger.logEvent(logEvent);
            try {
                // The body is parsed only to log its lastUpdated version. A parse failure is
                // printed, and the raw string is still stored.
                AdsConfigBean configBean = JSON.parseObject(adparam, AdsConfigBean.class);
                String lastUpdated = configBean.getLastUpdated();
                if (!TextUtils.isEmpty(lastUpdated)) {
                    AdEventLogger.logEvent("loadConfigVersion-" + lastUpdated);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The config is stored before the timestamp and the event, so subscribers to
            // AdConfigLoadedEvent read the new value.
            Utils.getSpUtils().put("key_ads_config", adparam);
            Utils.getSpUtils().put("key_ads_config_cache_time", System.currentTimeMillis());

            saveLoadInfo(remoteConfigName, true);
            Logger.i("广告配置加载耗时 = " + (System.currentTimeMillis() - startTime) / 1000.0 + "s");
            Logger.i("adparam = " + adparam);
            EventBus.getDefault().post(new AdConfigLoadedEvent());
        }
    }

    /**
     * Records which parameter name supplied the config, the install time and the whole days since
     * install at load time, and the network flag passed in.
     */
    private void saveLoadInfo(String remoteConfigName, boolean fromNetwork) {
        Utils.getSpUtils().put("key_ad_param_name", remoteConfigName);
        Utils.getSpUtils().put("key_load_ads_install_time", AdInstallAge.getInstallTime());
        Utils.getSpUtils().put("key_load_ads_install_days", TimeUtils.getTimeSpanByNow(AdInstallAge.getInstallTime(), ConstUtils.TimeUnit.DAY));
        Utils.getSpUtils().put("key_load_ads_from_network", fromNetwork);
    }

    private boolean isConfigCacheValid() {
        // A stored time of -1 counts as no cache. Otherwise the cache is valid when a config
        // string exists and its age is at most 3600 seconds, so an age of 3599 s reuses it and
        // 3601 s reloads.
        long cacheTime = Utils.getSpUtils().getLong("key_ads_config_cache_time");
        Logger.i("广告配置缓存时间点 " + TimeUtils.millis2Date(cacheTime) + " 缓存时间 = " + TimeUtils.getTimeSpanByNow(cacheTime, ConstUtils.TimeUnit.SEC));
        return !TextUtils.isEmpty(Utils.getSpUtils().getString("key_ads_config")) && cacheTime != -1 && TimeUtils.getTimeSpanByNow(cacheTime, ConstUtils.TimeUnit.SEC) <= 3600L;
    }

    private void requestGithubConfig() {
        String url = AdManager.getInstance().getSourceUrl();
        if (!TextUtils.isEmpty(url)) {
            // The source URL is used as a format pattern with the install tier number as its
            // argument. On success, the same tier number is stored as the parameter name.
            url = String.format(url, AdInstallAge.getAdTierNumber());
            Logger.i("url = " + url);
            // Tagging the request with the service lets the Firebase success path cancel it by
            // tag. The connect and read timeouts are both 8000 ms.
            GetRequest req = OkGo.get(url)
                    .tag(this)
                    .connTimeOut(8000)
                    .readTimeOut(8000)
            ;
            req.execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    applyConfig(String.valueOf(AdInstallAge.getAdTierNumber()), s, "loadFromGithub");
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    super.onError(call, response, e);
                    long t = System.currentTimeMillis() - startTime;
                    Logger.i("请求出错， 已耗时 = " + t / 1000.0f + "s");
                    // Only an error arriving more than 8000 ms after the refresh began asks
                    // AdManager to reload the config; a quicker failure does nothing further.
                    if (t > 8000) {
                        AdManager.getInstance().reloadConfig();
                    }
                }
            });
        }
    }

    private void fetchFirebaseConfig() {
        Logger.i("开始加载firebase广告远程配置");
        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(AdManager.getInstance().isDebugMode())
                .build();
        remoteConfig.setConfigSettings(configSettings);
        Task<Void> task = remoteConfig.fetch();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void v) {
                // Fetched values must be activated before getString can return them.
                remoteConfig.activateFetched();
                String remoteConfigName = AdInstallAge.getAdParamName();
                String adparam = remoteConfig.getString(remoteConfigName);
                Logger.i("firebase remoteConfigName = " + remoteConfigName + " adparam = " + adparam);
                // A non-empty Firebase result cancels the pending URL request so that it cannot
                // apply a second config; an empty one leaves the URL source to answer.
                if (!TextUtils.isEmpty(adparam)) {
                    OkGo.getInstance().cancelTag(AdIntentService.this);
                }
                applyConfig(remoteConfigName, adparam, "loadFromFirebase");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A Firebase failure only logs the elapsed time; the URL request, if one was sent,
                // can still supply the config.
                Logger.i("请求出错， 已耗时 = " + (System.currentTimeMillis() - startTime) / 1000.0f + "s");
            }
        }).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Logger.i("广告远程配置加载完毕...");
            }
        });
    }

    protected void handleIntent(Intent i) {
        if (i != null) {
            String action = i.getAction();
            // A null intent or an intent with any other action does nothing.
            if ("com.free.ads.service.action.refresh_data".equals(action)) {
                refreshAdConfig();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no interface; the service is driven only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        return super.onStartCommand(intent, flags, startId);
    }
}

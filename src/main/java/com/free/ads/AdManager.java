/*
 * Central coordinator for ad places, shared across the process. It parses the JSON ad
 * configuration kept in shared preferences into an AdsConfigBean, keeps an in-memory list of
 * loaded AdObjects, and picks and shows ads for named places such as connect, unlock, launch and
 * start page. Each show method first looks for an available cached ad for its place. When none
 * exists, it starts a FallbackAdLoader guarded by a per-place loading flag, so repeated calls do
 * not start a second on-demand load. loadAllAds refills the cache for cacheable places, and
 * removeFromCache calls it after every removal. init must run with the bundled config so that
 * getAdsConfig has stored JSON to parse.
 */
package com.free.ads;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.utils.AppUtils;
import com.blankj.utilcode.utils.ConstUtils;
import com.blankj.utilcode.utils.NetworkUtils;
import com.blankj.utilcode.utils.TimeUtils;
import com.blankj.utilcode.utils.Utils;
import com.free.ads.bean.AdObject;
import com.free.ads.bean.ContentAdsBean;
import com.free.ads.bean.ContentAdsConfig;
import com.free.ads.bean.FamilyAdsConfig;
import com.free.ads.config.AdPlaceBean;
import com.free.ads.config.AdSourcesBean;
import com.free.ads.config.AdsConfigBean;
import com.free.ads.content.ContentIntAd;
import com.free.ads.analytics.AdEventLogger;
import com.free.ads.dialog.AdInfoToast;
import com.free.ads.listener.AdListener2;
import com.free.ads.service.AdIntentService;
import com.free.base.BaseApplication;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 管理中心
 */

public class AdManager {
    /**
     * Parsed ad configuration, filled lazily by getAdsConfig from the "key_ads_config" preference
     * and replaced by reloadConfig; it stays null while no JSON is stored or parsing has failed.
     */
    private AdsConfigBean adsConfig;

    private static AdManager instance = null;
    /**
     * Loaded ads in insertion order, across all places. The order matters: complement-mode lookups
     * return the last matching entry in getAdByPlaceId but the first one in selectCachedAd.
     */
    private List<AdObject> cachedAds;
    private boolean contentAdFlag;
    private ContentAdsConfig contentAdsConfig;
    private FamilyAdsConfig familyAdsConfig;
    /**
     * Set through setShowingContentAd; while true, showContentAd logs instead of opening another
     * content interstitial.
     */
    private boolean showingContentAd;
    private boolean startPageLoading;
    /**
     * True between a connect-ad FallbackAdLoader's onStart and its success or failure callback, so
     * showConnectAd returns early instead of starting a parallel load.
     */
    private boolean connLoading;
    private boolean unlockLoading;
    private boolean launchLoading;
    private boolean debugMode;
    private boolean adReady;
    private AdObject currentAd;
    private AdObject previousAd;
    /**
     * Loaders started by loadHomeAds for the first and second enabled source of the home place;
     * the second is only created when at least two sources are on.
     */
    private SingleSourceAdLoader primaryLoader;
    private SingleSourceAdLoader secondaryLoader;
    /**
     * Set by init and only stored and returned here; 0 until init runs.
     */
    private int placeDisplayMode = 0;
    /**
     * The initializer reads a color through Utils.getContext(), so Utils must already hold a
     * context when getInstance is first called; init overwrites this value.
     */
    private int blockBgColor = ContextCompat.getColor(Utils.getContext(), R.color.ad_color_block_bg);

    private AdManager() {
        cachedAds = new ArrayList<>();
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts a sequential AdLoader2 for the place only when the cache has no available ad for it
     * and the place is not already loading; the listener here only logs, and any caching of the
     * result is left to the loader.
     */
    private void preloadPlace(AdPlaceBean bean) {
        if (!hasAvailableCache(bean)) {
            if (!bean.isLoading()) {
                Logger.d("开始顺序加载广告 adPlace = " + bean.getAdPlaceID());
                new AdLoader2(Utils.getContext(), bean).setListener(new AdListener2() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onAdLoaded(AdObject adObject) {
                        Logger.e("加载成功 adPlace = " + adObject.getAdPlaceId() + " source = " + adObject.getSourceName() + " adPlacementId = " + adObject.getAdPlacementId());
                    }

                    @Override
                    public void onFailed() {
                    }
                }).start();
            } else {
                Logger.d("有正在加载中的广告... adPlace = " + bean.getAdPlaceID());
            }
        }
    }

    /**
     * Records where the active config came from along with the install time and the install age in
     * days as measured by TimeUtils from install time to now.
     */
    private void saveAdParams(String adParamName, boolean fromNetwork) {
        Utils.getSpUtils().put("key_ad_param_name", adParamName);
        Utils.getSpUtils().put("key_load_ads_install_time", getInstallTime());
        Utils.getSpUtils().put("key_load_ads_install_days", TimeUtils.getTimeSpanByNow(getInstallTime(), ConstUtils.TimeUnit.DAY));
        Utils.getSpUtils().put("key_load_ads_from_network", fromNetwork);
    }

    /**
     * True as soon as any available cached ad belongs to the given place; null entries are
     * skipped.
     */
    private boolean hasAvailableCache(AdPlaceBean bean) {
        for (AdObject adObject : cachedAds) {
            if (adObject != null && adObject.isAdAvailable() && adObject.getAdPlaceId().equals(bean.getAdPlaceID())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The loop never breaks, so the result is the last match in cache order. For a cache of [A on
     * place x, B on place y, C on place x] with all three available, the result is C. Returns null
     * if nothing matches.
     */
    private AdObject findLastCachedAd(AdPlaceBean bean) {
        AdObject adObject = null;
        for (AdObject obj : cachedAds) {
            if (obj != null
                    && !TextUtils.isEmpty(obj.getAdPlaceId())
                    && obj.getAdPlaceId().equals(bean.getAdPlaceID())
                    && obj.isAdAvailable()) {
                adObject = obj;
            }
        }

        return adObject;
    }

    /**
     * Gathers every available cached ad of the place. Complement mode takes the first of them; any
     * other mode lets WeightedAdPicker choose among them. An empty match list gives null.
     */
    private AdObject selectCachedAd(AdPlaceBean bean) {
        ArrayList<AdObject> adList = new ArrayList<>();

        for (AdObject obj : cachedAds) {
            if (obj.getAdPlaceId().equals(bean.getAdPlaceID()) && obj.isAdAvailable()) {
                adList.add(obj);
            }
        }

        AdObject selectedAd = null;
        if (!adList.isEmpty() && bean != null) {
            if (bean.getPriorMode() == AdPlaceBean.PRIOR_MODE_COMPLEMENT) {
                selectedAd = adList.get(0);
            } else {
                selectedAd = new WeightedAdPicker(adList).pickAd();
            }
        }

        return selectedAd;
    }

    /**
     * Counts the app as foreground while BaseApplication's app count is above zero; the
     * application context must be a BaseApplication or the cast throws.
     */
    public static boolean isAppInForeground() {
        BaseApplication baseApp = (BaseApplication) Utils.getContext();
        return baseApp.getAppCount() > 0;
    }

    /**
     * Returns the place's sources whose status is AD_STATUS_ON, in config order; a null place or
     * source list yields an empty list, not null.
     */
    private List<AdSourcesBean> getEnabledSources(AdPlaceBean bean) {
        List<AdSourcesBean> sourceList = new ArrayList<>();
        if (bean != null && bean.getAdSources() != null) {
            for (AdSourcesBean source : bean.getAdSources()) {
                if (source.getAdStatus() == AdPlaceBean.AD_STATUS_ON) {
                    sourceList.add(source);
                }
            }
        }
        return sourceList;
    }

    /**
     * Stores the given JSON as the active config with a cache time of -1 and marks the params as
     * local. Any exception from storage is printed and swallowed.
     */
    private void saveLocalConfig(String content) {
        try {
            Utils.getSpUtils().put("key_ads_config", content);
            Utils.getSpUtils().put("key_ads_config_cache_time", -1L);
            saveAdParams("local_ads_config", false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removing through the iterator avoids the ConcurrentModificationException that removing from
     * the list inside a for-each would raise.
     */
    private void removeFailedAds() {
        Iterator<AdObject> iterator = cachedAds.iterator();
        while (iterator.hasNext()) {
            AdObject adObject = iterator.next();
            if (adObject.isLoadFailed) {
                iterator.remove();
            }
        }
    }

    private boolean isShowingContentAd() {
        return showingContentAd;
    }

    /**
     * Picks a cached ad by the place's prior mode. Complement mode takes the last available match
     * and weight mode the weighted pick. An unknown place or any other mode returns null.
     */
    public AdObject getAdByPlaceId(String adPlaceID) {
        AdObject adObject = null;

        AdPlaceBean adPlaceBean = getAdPlace(adPlaceID);
        if (adPlaceBean != null) {
            int priorMode = adPlaceBean.getPriorMode();
            if (priorMode == AdPlaceBean.PRIOR_MODE_COMPLEMENT) {
                adObject = findLastCachedAd(adPlaceBean);
            } else if (priorMode == AdPlaceBean.PRIOR_MODE_WEIGHT) {
                adObject = selectCachedAd(adPlaceBean);
            }
        }

        return adObject;
    }

    /**
     * Shows the first content app that is not installed, unless a content ad is already on screen.
     * With no content config, or no uninstalled app, nothing is shown; exceptions are printed and
     * swallowed.
     */
    public void showContentAd(Context context) {
        ContentAdsConfig contentAdsConfig = getContentAdsConfig();
        try {
            Logger.i("contentAdsConfig = " + contentAdsConfig);
            if (contentAdsConfig != null) {
                ContentAdsBean contentAdsBean;

                contentAdsBean = findUninstalledContentAd(context);

                if (contentAdsBean != null) {
                    if (!isShowingContentAd()) {
                        ContentIntAd.show(Utils.getContext(), contentAdsBean, contentAdsConfig.getAppStatus());
                    } else {
                        Logger.i("正在展示自有内容广告...");
                    }
                } else {
                    Logger.i("未取到未安装APP信息...");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Home-place load: clears the content-ad and ready flags, then runs one SingleSourceAdLoader
     * per enabled source, for at most the first two sources, all reporting to the same listener.
     * With the place missing or off, or no enabled source, nothing starts.
     */
    public void loadHomeAds(AdListener2 adListener) {
        AdPlaceBean adPlaceBean = AdManager.getInstance().getAdPlace("vpn_shouye2");
        if (adPlaceBean != null && adPlaceBean.getAdStatus() != AdPlaceBean.AD_STATUS_OFF) {
            setContentAdFlag(false);
            setAdReady(false);
            List<AdSourcesBean> availableSources = getEnabledSources(adPlaceBean);
            if (availableSources.size() > 1) {
                primaryLoader = new SingleSourceAdLoader(Utils.getContext(), adPlaceBean, availableSources.get(0)).setListener(adListener).start();
                secondaryLoader = new SingleSourceAdLoader(Utils.getContext(), adPlaceBean, availableSources.get(1)).setListener(adListener).start();
            } else if (availableSources.size() > 0) {
                primaryLoader = new SingleSourceAdLoader(Utils.getContext(), adPlaceBean, availableSources.get(0)).setListener(adListener).start();
            }
        }
    }

    /**
     * Matching uses equals through indexOf. After a removal the whole cache refill in loadAllAds
     * runs, so showing and then removing an ad triggers a reload for its place. An object not in
     * the cache changes nothing.
     */
    public void removeFromCache(AdObject adObject) {
        int removeCacheIndex = cachedAds.indexOf(adObject);
        if (removeCacheIndex != -1) {
            Logger.d(AdManager.class.getName() + " removeCacheIndex = " + removeCacheIndex);
            cachedAds.remove(removeCacheIndex);
            loadAllAds();
        }
    }

    /**
     * A non-null config is persisted as JSON. A null still clears the in-memory copy, but
     * getContentAdsConfig then reparses the last persisted JSON on its next call.
     */
    public void setContentAdsConfig(ContentAdsConfig contentAdsConfig) {
        if (contentAdsConfig != null) {
            Utils.getSpUtils().put("key_content_ads_config", JSON.toJSONString(contentAdsConfig));
        }
        this.contentAdsConfig = contentAdsConfig;
    }

    /**
     * Unlike setContentAdsConfig, a null argument is ignored entirely and the current config is
     * kept.
     */
    public void setFamilyAdsConfig(FamilyAdsConfig familyAdsConfig) {
        if (familyAdsConfig != null) {
            Utils.getSpUtils().put("key_product_family_config", JSON.toJSONString(familyAdsConfig));
        } else {
            return;
        }

        this.familyAdsConfig = familyAdsConfig;
    }

    public void setContentAdFlag(boolean flag) {
        this.contentAdFlag = flag;
    }

    /**
     * Both ghSource and localConfig must be non-empty or a RuntimeException is thrown. debug,
     * display mode and color are applied on every call.
     */
    public void init(boolean debug, String ghSource, String localConfig, int placeDisplayMode, int blockBgColor) {
        if (TextUtils.isEmpty(ghSource) || TextUtils.isEmpty(localConfig)) {
            throw new RuntimeException("You should pass all need arguments.");
        }

        this.debugMode = debug;
        this.placeDisplayMode = placeDisplayMode;
        this.blockBgColor = blockBgColor;

        // 如果是第一次运行则保存默认项目配置
        boolean isFirstInit = Utils.getSpUtils().getBoolean("key_first_init", true);
        if (isFirstInit) {
            Logger.i("第一次运行，初始化广告配置数据");
            saveLocalConfig(localConfig);
            Utils.getSpUtils().put("key_github_source_url", ghSource);
            // The flag is cleared only after the config and URL are stored. Later init calls with
            // a different localConfig leave the stored config untouched, and refreshConfig must be
            // used instead.
            Utils.getSpUtils().put("key_first_init", false);
        }
    }

    /**
     * Returns the last available cached ad whose placement id matches; an empty id or no match
     * gives null.
     */
    public AdObject findCachedAdByPlacement(String adPlacementId) {
        AdObject adObject = null;

        if (!TextUtils.isEmpty(adPlacementId)) {
            for (AdObject obj : cachedAds) {
                if (adPlacementId.equals(obj.getAdPlacementId()) && obj.isAdAvailable()) {
                    adObject = obj;
                }
            }
        }

        return adObject;
    }

    /**
     * Walks the content ads list in order and stops at the first package that is not installed. A
     * null list makes the for-each throw, which is caught, so the method returns null.
     */
    public ContentAdsBean findUninstalledContentAd(Context mContext) {
        ContentAdsBean contentAdsBean = null;

        ContentAdsConfig config = getContentAdsConfig();

        if (config != null) {
            try {
                for (ContentAdsBean bean : config.getAdsList()) {
                    if (!AppUtils.isInstallApp(mContext, bean.getPackageName())) {
                        contentAdsBean = bean;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return contentAdsBean;
    }

    public String getSourceUrl() {
        return Utils.getSpUtils().getString("key_github_source_url");
    }

    /**
     * Null is ignored and an ad already present (by equals) is neither re-added nor re-stamped, so
     * its original cache time stays.
     */
    public void addToCache(AdObject adObject) {
        if (adObject == null) {
            return;
        }

        int cacheIndex = cachedAds.indexOf(adObject);
        if (cacheIndex == -1) {
            adObject.setCacheTime(System.currentTimeMillis());
            cachedAds.add(adObject);
        }
    }

    public void setAdReady(boolean adReady) {
        this.adReady = adReady;
    }

    public int getPlaceDisplayMode() {
        return placeDisplayMode;
    }

    /**
     * Returns the first place with that id; an empty id, or no parsed config or place list, gives
     * null. Calling it may trigger the lazy parse in getAdsConfig.
     */
    public AdPlaceBean getAdPlace(String adPlaceID) {
        if (!TextUtils.isEmpty(adPlaceID) && getAdsConfig() != null && getAdsConfig().getAds() != null) {
            for (AdPlaceBean placeBean : getAdsConfig().getAds()) {
                if (placeBean.getAdPlaceID().equals(adPlaceID)) {
                    return placeBean;
                }
            }
        }
        return null;
    }

    public void setCurrentAd(AdObject lastShowingAd) {
        this.currentAd = lastShowingAd;
    }

    public void setShowingContentAd(boolean showingContentAd) {
        Logger.i("showingContentAd = " + showingContentAd);
        this.showingContentAd = showingContentAd;
    }

    public void setPreviousAd(AdObject adObject) {
        this.previousAd = adObject;
    }

    /**
     * True only if a place with that id uses CACHE_MODE_CACHE; every failed lookup returns false.
     */
    public boolean isPreCacheEnabled(String adPlaceID) {
        if (TextUtils.isEmpty(adPlaceID) || getAdsConfig() == null || getAdsConfig().getAds() == null) {
            return false;
        }

        List<AdPlaceBean> placeBeanList = getAdsConfig().getAds();
        for (AdPlaceBean adPlaceBean : placeBeanList) {
            if (adPlaceBean.getAdPlaceID().equals(adPlaceID) && adPlaceBean.getCacheMode() == AdPlaceBean.CACHE_MODE_CACHE) {
                return true;
            }
        }

        return false;
    }

    public long getInstallTime() {
        return AppUtils.getAppFirstInstallTime(Utils.getContext(), Utils.getContext().getPackageName());
    }

    /**
     * Weight mode picks through selectCachedAd; every other mode goes through getAdByPlaceId,
     * which returns nothing for modes other than complement. A reminder toast follows each ad that
     * is shown; with no cached ad nothing happens.
     */
    public void showAdForPlace(String adPlaceID) {
        AdPlaceBean adPlaceBean = getAdPlace(adPlaceID);
        Logger.d("adPlaceBean = " + adPlaceBean);

        if (adPlaceBean != null) {
            int priorMode = adPlaceBean.getPriorMode();
            if (priorMode == AdPlaceBean.PRIOR_MODE_WEIGHT) {
                AdObject weightAd = selectCachedAd(adPlaceBean);
                Logger.d("getCacheAdSourceByWeight = " + weightAd);
                if (weightAd != null) {
                    weightAd.showAd();
                    new AdInfoToast(Utils.getContext(), R.string.ad_connect_int_ad_remind).show();
                }
            } else {
                AdObject adObject = getAdByPlaceId(adPlaceBean.getAdPlaceID());
                Logger.d("getAd = " + adObject);
                if (adObject != null) {
                    adObject.showAd();
                    new AdInfoToast(Utils.getContext(), R.string.ad_connect_int_ad_remind).show();
                }
            }
        }
    }

    /**
     * In debug mode the stored JSON is written back through saveLocalConfig, which resets the
     * cache time and marks the source as local. Otherwise the refresh runs in AdIntentService.
     * Neither branch reparses adsConfig here; reloadConfig does that.
     */
    public void refreshConfig() {
        if (isDebugMode()) {
            String content = Utils.getSpUtils().getString("key_ads_config");
            saveLocalConfig(content);
            Logger.i("Debug/缓存模式，从本地加载...");
        } else {
            AdIntentService.startRefresh(Utils.getContext());
        }
    }

    /**
     * Unlike getAdsConfig, this reparses even when a config is already loaded. Empty stored JSON,
     * or a parse failure, keeps the previous object.
     */
    public void reloadConfig() {
        try {
            String adsConfigStr = Utils.getSpUtils().getString("key_ads_config");
            if (!TextUtils.isEmpty(adsConfigStr)) {
                Logger.i("重新实例化广告配置对象...");
                adsConfig = JSON.parseObject(adsConfigStr, AdsConfigBean.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses once and keeps the result; later calls return the cached object until reloadConfig
     * replaces it.
     */
    public AdsConfigBean getAdsConfig() {
        try {
            if (adsConfig == null) {
                String adsConfigStr = Utils.getSpUtils().getString("key_ads_config");
                if (!TextUtils.isEmpty(adsConfigStr)) {
                    adsConfig = JSON.parseObject(adsConfigStr, AdsConfigBean.class);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return adsConfig;
    }

    /**
     * Cache refill: does nothing without a network connection or a parsed config.
     */
    public void loadAllAds() {
        if (!NetworkUtils.isConnected()) {
            Logger.e("网络未连接不加载广告");
            return;
        }

        // Drops entries that failed to load before scanning, so the cache does not keep growing
        // with failed ads across refills.
        removeFailedAds();

        if (getAdsConfig() == null) {
            Logger.e("远程配置信息为空，不加载广告...");
            return;
        }

        List<AdPlaceBean> adPlaces = getAdsConfig().getAds();
        if (adPlaces != null && !adPlaces.isEmpty()) {
            for (AdPlaceBean adPlaceBean : adPlaces) {
                // Only places that are on and allow caching are preloaded; the two excluded ids
                // are always skipped here.
                if (adPlaceBean.getAdStatus() != AdPlaceBean.AD_STATUS_OFF && adPlaceBean.getCacheMode() != AdPlaceBean.CACHE_MODE_NO_CACHE
                        && !"vpn_unlock".equals(adPlaceBean.getAdPlaceID())
                        && !"vpn_shouye".equals(adPlaceBean.getAdPlaceID())) {
                    preloadPlace(adPlaceBean);
                }
            }
        }
    }

    /**
     * Ads count as enabled unless "key_show_ads" has been stored as false.
     */
    public boolean isAdsEnabled() {
        return Utils.getSpUtils().getBoolean("key_show_ads", true);
    }

    public int getBlockBgColor() {
        return blockBgColor;
    }

    public void showUnlockAd() {
        if (!isAdsEnabled()) {
            return;
        }

        AdPlaceBean place = getAdPlace("vpn_unlock2");
        if (place == null || place.getAdStatus() == AdPlaceBean.AD_STATUS_OFF) {
            return;
        }

        // The counter is persisted and incremented before the interval check, so every call
        // advances it even when no ad ends up shown.
        long unlockCount = Utils.getSpUtils().getLong("key_unlock_count", 0L);
        unlockCount += 1;
        Utils.getSpUtils().put("key_unlock_count", unlockCount);

        Logger.i("unlockCount = " + unlockCount + " showInterval = " + place.getShowInterval());

        // An ad is shown only on every showInterval-th unlock. With an interval of 3, counts 3, 6
        // and 9 show or load an ad, and every other count only advances the counter. An interval
        // of 0 counts as 1, every unlock.
        if (unlockCount % Math.max(1, place.getShowInterval()) == 0) {
            AdEventLogger.logCanShowAds("vpn_unlock2");
            AdObject unlockAdObj = AdManager.getInstance().getAdByPlaceId("vpn_unlock2");
            if (unlockAdObj != null) {
                unlockAdObj.showAd();
            } else {
                if (unlockLoading) {
                    return;
                }

                // unlockLoading is only set in onStart, so the guard above depends on the loader
                // calling onStart.
                Logger.i("开始顺序加载解锁广告...");
                new FallbackAdLoader(Utils.getContext(), place).setListener(new AdListener2() {
                    @Override
                    public void onStart() {
                        unlockLoading = true;
                    }

                    @Override
                    public void onAdLoaded(AdObject adObject) {
                        unlockLoading = false;
                        // The loaded ad is shown right away, with no foreground check.
                        adObject.showAd();
                    }

                    @Override
                    public void onFailed() {
                        unlockLoading = false;
                    }
                }).start();
            }
        }
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /**
     * Connect ad: shows a cached ad if one exists, otherwise loads one on demand and falls back to
     * a content ad on failure.
     */
    public void showConnectAd() {
        if (!isAdsEnabled()) {
            return;
        }
        AdPlaceBean adPlaceBean;
        if ((adPlaceBean = AdManager.getInstance().getAdPlace("vpn_conn")) != null && adPlaceBean.getAdStatus() != AdPlaceBean.AD_STATUS_OFF) {
            AdObject connectAd = AdManager.getInstance().getAdByPlaceId("vpn_conn");
            if (connectAd != null) {
                Logger.i("展示已缓存的连接广告");
                // showAdForPlace selects again from the cache, so in weight mode the ad shown may
                // differ from connectAd; it also shows the reminder toast.
                AdManager.getInstance().showAdForPlace("vpn_conn");
            } else {
                if (connLoading) {
                    return;
                }

                new FallbackAdLoader(Utils.getContext(), adPlaceBean).setListener(new AdListener2() {
                    @Override
                    public void onStart() {
                        connLoading = true;
                        Logger.e("即时加载连接广告...");
                    }

                    @Override
                    public void onAdLoaded(AdObject adObject) {
                        Logger.e("即时连接广告加载成功...");
                        connLoading = false;
                        if (AdManager.isAppInForeground()) {
                            // The loaded adObject is not shown directly; showAdForPlace reads the
                            // cache, and the call is skipped while the app is in the background.
                            AdManager.getInstance().showAdForPlace("vpn_conn");
                        }
                    }

                    @Override
                    public void onFailed() {
                        Logger.e("即时连接广告加载失败...");
                        connLoading = false;
                        AdManager.this.showContentAd(Utils.getContext());
                    }
                }).start();
            }
        }
    }

    /**
     * Returns true only when a cached launch ad was shown immediately. The on-demand path, a
     * missing or disabled place, or a caught exception all return false, even if the loader shows
     * an ad later.
     */
    public boolean showLaunchAd() {
        if (!isAdsEnabled()) {
            return false;
        }

        AdPlaceBean adPlaceBean;
        if ((adPlaceBean = AdManager.getInstance().getAdPlace("vpn_qidong")) != null && adPlaceBean.getAdStatus() != AdPlaceBean.AD_STATUS_OFF) {
            try {
                AdObject launchAd = AdManager.getInstance().getAdByPlaceId("vpn_qidong");
                if (launchAd != null) {
                    Logger.e("从缓存加载启动广告...");
                    launchAd.showAd();
                    Utils.getSpUtils().put("last_show_launch_ad_time", System.currentTimeMillis());
                    return true;
                } else {
                    if (launchLoading) {
                        return false;
                    }

                    // Unlike the other places, the loading flag is set before start rather than in
                    // onStart, so a second call made in the meantime already sees it.
                    launchLoading = true;
                    new FallbackAdLoader(Utils.getContext(), adPlaceBean).setListener(new AdListener2() {
                        @Override
                        public void onStart() {
                            Logger.e("即时加载启动广告...");
                        }

                        @Override
                        public void onAdLoaded(AdObject adObject) {
                            Logger.e("即时启动广告加载成功...");
                            if (AdManager.isAppInForeground()) {
                                adObject.showAd();
                                Utils.getSpUtils().put("last_show_launch_ad_time", System.currentTimeMillis());
                            }
                            // The flag is cleared whether or not the ad was shown, so a background
                            // load can be retried.
                            launchLoading = false;
                        }

                        @Override
                        public void onFailed() {
                            Logger.e("即时启动广告加载失败...");
                            launchLoading = false;
                            // A failed load clears the last-shown timestamp and shows a content ad
                            // instead.
                            Utils.getSpUtils().remove("last_show_launch_ad_time");
                            AdManager.this.showContentAd(Utils.getContext());
                        }
                    }).start();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Start-page ad: logs that the place may show, then shows a cached ad or starts one guarded
     * on-demand load; each outcome is logged as an analytics event.
     */
    public void showStartPageAd() {
        if (!isAdsEnabled()) {
            return;
        }

        AdPlaceBean place = AdManager.getInstance().getAdPlace("vpn_startpage");
        if (place == null || place.getAdStatus() == AdPlaceBean.AD_STATUS_OFF) {
            return;
        }

        AdEventLogger.logCanShowAds("_vpn_startpage");
        AdObject adObject = AdManager.getInstance().getAdByPlaceId("vpn_startpage");
        if (adObject != null) {
            Logger.i("展示已缓存的startpage广告");
            adObject.showAd();
            AdEventLogger.logEvent("vpn_startpage_show_cache");
        } else {
            if (startPageLoading) {
                return;
            }

            new FallbackAdLoader(Utils.getContext(), place).setListener(new AdListener2() {
                @Override
                public void onStart() {
                    startPageLoading = true;
                    Logger.e("即时加载startpage广告...");
                    AdEventLogger.logEvent("vpn_startpage_load_start");
                }

                @Override
                public void onAdLoaded(AdObject adObject) {
                    Logger.e("即时startpage广告加载成功...");
                    startPageLoading = false;
                    if (AdManager.isAppInForeground()) {
                        // An ad loaded while the app is in the background is dropped, but the
                        // success event is still logged.
                        adObject.showAd();
                    }
                    AdEventLogger.logEvent("vpn_startpage_load_success_show");
                }

                @Override
                public void onFailed() {
                    Logger.e("即时startpage广告加载失败...");
                    startPageLoading = false;
                    AdEventLogger.logEvent("vpn_startpage_load_failed");
                }
            }).start();
        }
    }

    public boolean isContentAdFlag() {
        return contentAdFlag;
    }

    public AdObject getCurrentAd() {
        return currentAd;
    }

    public AdObject getPreviousAd() {
        return previousAd;
    }

    /**
     * Lazily parses the persisted JSON. An empty value or a parse failure leaves the field null,
     * so the next call tries again.
     */
    public ContentAdsConfig getContentAdsConfig() {
        if (contentAdsConfig == null) {
            try {
                String contentAdsConfigStr = Utils.getSpUtils().getString("key_content_ads_config");
                if (!TextUtils.isEmpty(contentAdsConfigStr)) {
                    contentAdsConfig = JSON.parseObject(contentAdsConfigStr, ContentAdsConfig.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return contentAdsConfig;
    }

    /**
     * Same lazy parse as getContentAdsConfig, reading the "key_product_family_config" preference.
     */
    public FamilyAdsConfig getFamilyAdsConfig() {
        if (familyAdsConfig == null) {
            try {
                String familyAdsConfigStr = Utils.getSpUtils().getString("key_product_family_config");
                if (!TextUtils.isEmpty(familyAdsConfigStr)) {
                    familyAdsConfig = JSON.parseObject(familyAdsConfigStr, FamilyAdsConfig.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return familyAdsConfig;
    }
}

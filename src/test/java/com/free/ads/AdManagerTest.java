/*
 * Robolectric tests for AdManager: config storage and refresh, caching of ads per place, unlock
 * counting, fallback to house ads and weighted picks between sources. Each test starts the app
 * host and then clears the manager's singleton. Helpers shared with AdsScreensTest install
 * packages, build house-ad products, store altered configs and take started activities off the
 * queue. Tests that wait for a config refresh count AdConfigLoadedEvent through the subscriber
 * below.
 */
package com.free.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.utils.Utils;
import com.free.ads.bean.AdObject;
import com.free.ads.bean.ContentAdsBean;
import com.free.ads.bean.ContentAdsConfig;
import com.free.ads.config.AdPlaceBean;
import com.free.ads.config.AdSourcesBean;
import com.free.ads.config.AdsConfigBean;
import com.free.ads.content.ContentIntAd;
import com.free.ads.event.AdConfigLoadedEvent;
import com.free.ads.listener.AdListener2;
import com.free.ads.service.AdIntentService;
import com.free.base.util.AssetReader;
import com.google.android.gms.ads.AdActivity;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import free.pro.proxys.vpn.AppHost;

/**
 * The ad manager's jobs with the bundled config (the App's onCreate has already run init). The
 * stand-in ad networks load after a post to the main looper; Facebook sources load only while a
 * Facebook app is installed.
 */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private Application app;
    /**
     * Counts config-loaded events; it only changes while this test object is registered on
     * EventBus.
     */
    private int configEvents;

    @Before
    public void setUp() throws Exception {
        // The host is started before the manager is cleared, so each test begins from the host's
        // state with an empty singleton.
        AppHost.start();
        app = RuntimeEnvironment.getApplication();
        resetAdManager();
    }

    /** Robolectric keeps static state between tests: start each one with a fresh manager (its cache, flags, config). */
    static void resetAdManager() throws Exception {
        // This reads the private static field by its name; if the field is renamed, every setUp
        // fails with NoSuchFieldException.
        Field instance = AdManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    static void installFacebook() {
        PackageInfo facebook = new PackageInfo();
        // Only the package name is set, which is enough for the package manager to report the app
        // as installed.
        facebook.packageName = "com.facebook.katana";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(facebook);
    }

    /** An app with a launcher screen, as AppUtils.isInstallApp and launchApp see one. */
    static void installApp(String packageName) {
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        // A MAIN/LAUNCHER filter makes the app launchable, not just present.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    static ContentAdsBean product(String packageName, String title) {
        ContentAdsBean bean = new ContentAdsBean();
        bean.setPackageName(packageName);
        bean.setTitle(title);
        bean.setDesc(title + " description");
        // Both image URLs are built from the package name on the local port 8765.
        bean.setIcon("http://127.0.0.1:8765/" + packageName + "/icon.png");
        bean.setBigImage("http://127.0.0.1:8765/" + packageName + "/image.png");
        return bean;
    }

    /** Makes every enabled source fail (empty unit id), stored the way a refresh stores a config. */
    static void storeConfigWithFailingSources() {
        AdsConfigBean config = JSON.parseObject(AssetReader.readAsset("audience_init.json"), AdsConfigBean.class);
        for (AdPlaceBean place : config.getAds()) {
            for (AdSourcesBean source : place.getAdSources()) {
                // Only enabled sources (status 1) lose their unit id; disabled ones keep a valid
                // id, so the test can show that they are never tried.
                if (source.getAdStatus() == 1) {
                    source.setAdPlaceID("");
                }
            }
        }
        // The config is stored under the same key a refresh writes, and the manager reads it back
        // through reloadConfig.
        Utils.getSpUtils().put("key_ads_config", JSON.toJSONString(config));
        AdManager.getInstance().reloadConfig();
    }

    static Intent nextStarted() {
        // Each call removes the intent it returns from Robolectric's queue, so two calls in a row
        // see two different starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String startedScreen() {
        Intent intent = nextStarted();
        // Null means no activity was started since the last call.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private List<?> cache() throws Exception {
        Field cachedAds = AdManager.class.getDeclaredField("cachedAds");
        cachedAds.setAccessible(true);
        return (List<?>) cachedAds.get(AdManager.getInstance());
    }

    @Subscribe
    public void onEvent(AdConfigLoadedEvent event) {
        configEvents++;
    }

    @Test
    public void initStoresTheBundledConfigOnFirstRunOnly() {
        String bundled = AssetReader.readAsset("audience_init.json");
        assertEquals(bundled, Utils.getSpUtils().getString("key_ads_config"));
        assertEquals(app.getString(R.string.audience_server_url), AdManager.getInstance().getSourceUrl());

        // A second init with another URL and an empty ad list changes neither the stored config
        // nor the source URL.
        AdManager.getInstance().init(false, "http://other/%d", "{\"ads\":[]}", 0, 0);
        assertEquals(bundled, Utils.getSpUtils().getString("key_ads_config"));
        assertEquals(app.getString(R.string.audience_server_url), AdManager.getInstance().getSourceUrl());
    }

    @Test
    public void loadAllAdsFillsTheCachedPlacesOnceAndSkipsLoadingOnes() throws Exception {
        AdManager manager = AdManager.getInstance();
        manager.loadAllAds();
        manager.loadAllAds(); // every cached place is still loading: nothing more starts
        AppHost.idle();
        // Three places get a cached ad (launch, connect, start page); the unlock and home places
        // are not loaded by loadAllAds.
        assertEquals(3, cache().size());
        assertEquals("ca-app-pub-0000000000000000/1000000001", manager.getAdByPlaceId("vpn_qidong").getAdPlacementId());
        assertEquals("ca-app-pub-0000000000000000/1000000002", manager.getAdByPlaceId("vpn_conn").getAdPlacementId());
        assertEquals("ca-app-pub-0000000000000000/1000000005", manager.getAdByPlaceId("vpn_startpage").getAdPlacementId());
        assertNull(manager.getAdByPlaceId("vpn_unlock2"));
        assertNull(manager.getAdByPlaceId("vpn_shouye2"));

        // With every cached place already filled, nothing new is added and the size stays 3.
        manager.loadAllAds(); // every cached place has an ad
        AppHost.idle();
        assertEquals(3, cache().size());
    }

    @Test
    public void unlockAdShowsOnEveryThirdUnlock() throws Exception {
        List<Integer> shown = new ArrayList<>();
        // Six unlocks with the bundled interval show the ad on the third and sixth only; each loop
        // consumes the started screen so the next check starts empty.
        for (int unlock = 1; unlock <= 6; unlock++) {
            AdManager.getInstance().showUnlockAd();
            AppHost.idle();
            if (AdActivity.class.getName().equals(startedScreen())) {
                shown.add(unlock);
            }
        }
        assertEquals(Arrays.asList(3, 6), shown);

        // An interval of 0 shows the ad on the very next unlock.
        AdManager.getInstance().getAdPlace("vpn_unlock2").setShowInterval(0); // counts as every unlock
        AdManager.getInstance().showUnlockAd();
        AppHost.idle();
        assertEquals(AdActivity.class.getName(), startedScreen());
    }

    @Test
    public void showCallsShowACachedAdOrLoadOneAndShowItOnlyInFront() throws Exception {
        AdManager manager = AdManager.getInstance();
        // With no activity in front, the call returns false but still loads and caches the ad.
        assertFalse(manager.showLaunchAd()); // in the background: loads, caches, shows nothing
        AppHost.idle();
        assertNull(nextStarted());

        // Setting up any activity puts the app in front, so the next shows start a screen.
        Robolectric.buildActivity(Activity.class).setup(); // the app is in front now
        manager.showConnectAd();
        AppHost.idle();
        assertEquals("ca-app-pub-0000000000000000/1000000002", nextStarted().getStringExtra("ad_placement_id"));
        manager.showStartPageAd();
        AppHost.idle();
        assertEquals("ca-app-pub-0000000000000000/1000000005", nextStarted().getStringExtra("ad_placement_id"));

        // The launch ad cached in the background call is shown straight away, and the call returns
        // true.
        assertTrue(manager.showLaunchAd()); // from the cache
        assertEquals(AdActivity.class.getName(), startedScreen());
    }

    @Test
    public void failingSourcesFallBackToTheHouseAdAndDisabledSourcesAreSkipped() throws Exception {
        storeConfigWithFailingSources(); // vpn_conn keeps a valid unit id on its disabled admob source
        installApp("com.example.installed");
        ContentAdsConfig houseAds = new ContentAdsConfig();
        // The installed app is skipped, so the house ad chosen is the second product.
        houseAds.setAdsList(Arrays.asList(product("com.example.installed", "Installed"), product("com.example.house", "House")));
        AdManager manager = AdManager.getInstance();
        manager.setContentAdsConfig(houseAds);

        manager.showConnectAd();
        AppHost.idle();
        Intent house = nextStarted();
        assertEquals(ContentIntAd.class.getName(), house.getComponent().getClassName());
        assertEquals("com.example.house", ((ContentAdsBean) house.getParcelableExtra("content_ads_key")).getPackageName());
        // The house screen is created and destroyed so that the next show starts cleanly.
        Robolectric.buildActivity(ContentIntAd.class, house).setup().destroy();

        manager.showLaunchAd();
        AppHost.idle();
        assertEquals(ContentIntAd.class.getName(), startedScreen());

        manager.loadAllAds();
        AppHost.idle();
        // When every enabled source fails, nothing is cached.
        assertTrue(cache().isEmpty());
    }

    @Test
    public void homeAdsDeliverTheFirstTwoNativeSources() throws Exception {
        installFacebook();
        final List<String> loaded = new ArrayList<>();
        AdManager.getInstance().loadHomeAds(new AdListener2() {
            @Override
            public void onStart() {
            }

            @Override
            public void onAdLoaded(AdObject adObject) {
                loaded.add(adObject.getSourceName() + " " + adObject.getAdFormatType());
            }

            @Override
            public void onFailed() {
                loaded.add("failed");
            }
        });
        AppHost.idle();
        // With the Facebook app installed, the fb native source is delivered before the admob one,
        // and no failure is reported.
        assertEquals(Arrays.asList("fb nav", "admob nav"), loaded);
    }

    @Test
    public void weightedPlacePicksByWeight() throws Exception {
        AdManager manager = AdManager.getInstance();
        manager.loadAllAds(); // no Facebook app: vpn_conn caches its admob source (weight 40)
        AppHost.idle();
        installFacebook();
        // This loads the fb source into the same place's cache next to the admob ad.
        new FallbackAdLoader(app, manager.getAdPlace("vpn_conn")).start(); // its fb source (weight 60)
        AppHost.idle();
        int fb = 0;
        for (int i = 0; i < 1000; i++) {
            if ("fb".equals(manager.getAdByPlaceId("vpn_conn").getSourceName())) {
                fb++;
            }
        }
        // With weights 60 and 40, about 600 of 1000 picks should be fb; the range 520 to 680
        // allows 80 either way.
        assertTrue("fb picked " + fb + " of 1000", fb > 520 && fb < 680);

        for (Object ad : cache()) {
            if ("fb".equals(((AdObject) ad).getSourceName())) {
                ((AdObject) ad).setWeight(0); // after the admob ad: never picked
            }
        }
        // With the fb weight at 0, all 100 picks return the admob ad.
        for (int i = 0; i < 100; i++) {
            assertEquals("admob", manager.getAdByPlaceId("vpn_conn").getSourceName());
        }
    }

    @Test
    public void unlockRefreshesAStaleConfigOnceAnHour() throws Exception {
        EventBus.getDefault().register(this);
        try {
            // An unlock broadcast with a stale stored config starts a refresh, which is awaited
            // for up to 10 seconds.
            app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
            AppHost.waitFor(() -> configEvents == 1, 10000);
            AdsConfigBean stored = JSON.parseObject(Utils.getSpUtils().getString("key_ads_config"), AdsConfigBean.class);
            assertTrue(stored.getLastUpdated(), stored.getLastUpdated().startsWith("2024-06-0"));
            // Idling lets the main-thread reload pick up the stored config before the manager's
            // copy is compared.
            AppHost.idle();
            assertEquals(stored.getLastUpdated(), AdManager.getInstance().getAdsConfig().getLastUpdated());
            // The unlock counter shows the broadcast was also counted as one unlock.
            assertEquals(1L, Utils.getSpUtils().getLong("key_unlock_count", 0L));
            assertNotNull(AdManager.getInstance().getAdByPlaceId("vpn_qidong"));

            app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT)); // the stored config is fresh
            // Ten rounds of 50 ms sleep plus idle give the second broadcast time to act; the count
            // still being 1 shows no second refresh ran.
            for (int i = 0; i < 10; i++) {
                Thread.sleep(50);
                AppHost.idle();
            }
            assertEquals(1, configEvents);
        } finally {
            // Unregistering in finally keeps this test object off EventBus even when an assertion
            // fails.
            EventBus.getDefault().unregister(this);
        }
    }

    @Test
    public void anEmptyFirebaseValueLeavesTheUrlSourceToAnswer() throws Exception {
        Files.write(new File(AppHost.backendCopy(), "audience_1.json").toPath(), new byte[0]); // Firebase's adparam1 is ""
        // The URL source answers a second later, after Firebase.
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request waits 1000 ms before getting audience_2.json; an interrupt returns with no
        // response.
        slow.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(Paths.get("stubs/backend/data/audience_2.json"));
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        slow.start();
        // Port 0 lets the system choose a free port, which is then put into the stored URL
        // template with %d for the number.
        Utils.getSpUtils().put("key_github_source_url", "http://127.0.0.1:" + slow.getAddress().getPort() + "/%d");
        EventBus.getDefault().register(this);
        try {
            AdIntentService.startRefresh(app);
            AppHost.waitFor(() -> configEvents == 1, 5000);
            // The stored config is the one served by the slow URL source, not the empty Firebase
            // value.
            assertTrue(Utils.getSpUtils().getString("key_ads_config").contains("2024-06-02"));
        } finally {
            EventBus.getDefault().unregister(this);
            // The server is stopped with no delay even when the wait times out.
            slow.stop(0);
        }
    }
}

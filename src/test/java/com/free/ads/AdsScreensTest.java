/*
 * Robolectric tests that open each full-screen ad page and the family screen from the intent the
 * ad manager starts, then check their texts and how they close. Each test first makes the manager
 * load or show an ad. open then takes that intent off the queue, asserts its screen class and
 * builds the activity with it. Sources, styles and house-ad lists are changed on the live config
 * before the show call, so the screen reads the changed values.
 */
package com.free.ads;

import static com.free.ads.AdManagerTest.installApp;
import static com.free.ads.AdManagerTest.installFacebook;
import static com.free.ads.AdManagerTest.nextStarted;
import static com.free.ads.AdManagerTest.product;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.free.ads.activity.FamilyProductActivity;
import com.free.ads.admob.AdmobAdvanceNativeIntAd;
import com.free.ads.admob.AdmobNativeIntAd;
import com.free.ads.bean.ContentAdsConfig;
import com.free.ads.bean.FamilyAdsConfig;
import com.free.ads.config.AdPlaceBean;
import com.free.ads.config.AdSourcesBean;
import com.free.ads.content.ContentIntAd;
import com.free.ads.mix.NativeIntAd;
import com.google.android.gms.ads.NativeExpressAdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import free.pro.proxys.vpn.AppHost;

/**
 * The full-screen ad pages and the family screen, opened the way the ad manager opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsScreensTest {

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        // The manager is cleared after the host starts, so cached ads and config edits from other
        // tests are gone.
        AdManagerTest.resetAdManager();
    }

    /** Starts the screen the last call asked for, as the system would. */
    private static <T extends Activity> T open(Class<T> screen) {
        // This takes the intent off the queue, so each show call can be opened only once.
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup runs create, start and resume, so the screen is fully drawn before it is checked.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity screen, int id) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void cachedFacebookAdOpensNativeIntAdWithASkipCountdown() throws Exception {
        // With the Facebook app installed, the fb source is loaded and shown for the connect
        // place.
        installFacebook();
        AdManager.getInstance().loadAllAds();
        AppHost.idle();
        AdManager.getInstance().showConnectAd(); // vpn_conn: full screen, style 1, skip after 3 s
        Intent intent = nextStarted();
        assertEquals(NativeIntAd.class.getName(), intent.getComponent().getClassName());
        // Only create is run here; the countdown already starts at that point.
        NativeIntAd screen = Robolectric.buildActivity(NativeIntAd.class, intent).create().get(); // the countdown starts
        assertEquals("Ad 000000000000000_100000000000002", text(screen, R.id.ad_native_title));
        assertEquals("Placeholder ad for 000000000000000_100000000000002", text(screen, R.id.ad_native_body));
        assertEquals("Open", text(screen, R.id.ad_native_call_to_action));
        assertEquals(View.GONE, screen.findViewById(R.id.ad_native_toolbar).getVisibility());
        TextView skip = screen.findViewById(R.id.ad_native_skip);
        assertEquals("Skip in 3 s", skip.getText().toString());
        skip.performClick();
        // A click before the countdown ends does not close the screen.
        assertFalse(screen.isFinishing());

        AppHost.idle(); // Robolectric's choreographer moves the clock on frame by frame: the countdown runs out
        // Once idling has run the countdown out, the label changes to plain Skip and a click
        // closes the screen.
        assertEquals("Skip", skip.getText().toString());
        skip.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void admobAdvancedAdOpensNativeIntAdWithACloseButton() throws Exception {
        // Without the Facebook app, the connect place caches its admob advanced ad.
        AdManager.getInstance().loadAllAds();
        AppHost.idle();
        AdPlaceBean conn = AdManager.getInstance().getAdPlace("vpn_conn");
        conn.setShowTime(0); // style 1 with no show time: a close button
        conn.setIsBack(0); // back does not close
        AdManager.getInstance().showConnectAd();
        NativeIntAd screen = open(NativeIntAd.class);

        assertEquals("Ad ca-app-pub-0000000000000000/1000000002", text(screen, R.id.ad_native_title));
        assertEquals("Placeholder ad for ca-app-pub-0000000000000000/1000000002", text(screen, R.id.ad_native_body));
        assertEquals("Open", text(screen, R.id.ad_native_call_to_action));
        // Without a show time the skip label is hidden and the close button is used instead.
        assertEquals(View.GONE, screen.findViewById(R.id.ad_native_skip).getVisibility());
        screen.onBackPressed();
        // With isBack set to 0, back leaves the screen open; only the close button finishes it.
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.ad_native_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void startPageAdClosesFromTheToolbar() throws Exception {
        AdManager.getInstance().loadAllAds();
        AppHost.idle();
        AdManager.getInstance().showStartPageAd(); // vpn_startpage: style 0, the toolbar stays
        NativeIntAd screen = open(NativeIntAd.class);

        assertEquals(View.VISIBLE, screen.findViewById(R.id.ad_native_toolbar).getVisibility());
        // With style 0 the toolbar is shown and the close button is hidden, so the toolbar's back
        // button is the way out.
        assertEquals(View.GONE, screen.findViewById(R.id.ad_native_close).getVisibility());
        screen.findViewById(R.id.ad_native_toolbar_back).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void admobNativeExpressAdOpensAdmobNativeIntAd() throws Exception {
        for (AdSourcesBean source : AdManager.getInstance().getAdPlace("vpn_conn").getAdSources()) {
            // Only the admob "nav" source stays enabled, so the connect place loads an express ad
            // and opens AdmobNativeIntAd.
            source.setAdStatus(source.getAdFormatType().equals("nav") && source.getAdSourceName().equals("admob") ? 1 : 0);
        }
        AdManager.getInstance().loadAllAds();
        AppHost.idle();
        AdManager.getInstance().showConnectAd();
        AdmobNativeIntAd screen = open(AdmobNativeIntAd.class);

        FrameLayout adLayout = screen.findViewById(R.id.ad_native_layout);
        // The express view is put into the ad layout as its first child.
        assertTrue(adLayout.getChildAt(0) instanceof NativeExpressAdView);
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.ad_native_close).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void houseAdOpensContentIntAdAndItsButtonOpensTheStore() throws Exception {
        ContentAdsConfig houseAds = new ContentAdsConfig();
        // App status 0 leaves the close button shown.
        houseAds.setAppStatus(0);
        houseAds.setAdsList(Arrays.asList(product("com.example.house", "House")));
        AdManager.getInstance().setContentAdsConfig(houseAds);
        AdManager.getInstance().showContentAd(RuntimeEnvironment.getApplication());
        ContentIntAd screen = open(ContentIntAd.class);

        assertEquals("House", text(screen, R.id.ad_native_title));
        assertEquals("House description", text(screen, R.id.ad_native_body));
        // A click on the ad layout opens the product's market page.
        screen.findViewById(R.id.ad_native_layout).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.house", store.getDataString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ad_native_close).getVisibility());
        screen.findViewById(R.id.ad_native_close).performClick();
        assertTrue(screen.isFinishing());

        AdManager.getInstance().getAdPlace("vpn_qidong").setBackGroundColor(null); // the layout's colour stays
        Intent unclosable = new Intent(RuntimeEnvironment.getApplication(), ContentIntAd.class)
                .putExtra("content_ads_key", product("com.example.house", "House")).putExtra("content_app_status_key", 1);
        screen = Robolectric.buildActivity(ContentIntAd.class, unclosable).setup().get();
        assertEquals(View.GONE, screen.findViewById(R.id.ad_native_close).getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void familyScreenListsTheFamilyAppsAndOpensThem() throws Exception {
        String self = RuntimeEnvironment.getApplication().getPackageName();
        installApp("com.example.installed");
        FamilyAdsConfig family = new FamilyAdsConfig();
        // The list holds this app itself, two apps that are not installed and one that is; the
        // list is mutable, presumably because the screen removes entries from it.
        family.setFamilyList(new ArrayList<>(Arrays.asList(product(self, "Self"), product("com.example.first", "First"),
                product("com.example.installed", "Installed"), product("com.example.third", "Third"))));
        AdManager.getInstance().setFamilyAdsConfig(family);
        Activity front = Robolectric.buildActivity(Activity.class).setup().get();
        FamilyProductActivity.startActivity(front);
        FamilyProductActivity screen = open(FamilyProductActivity.class);

        // This app is left out, and the first app not installed, First, becomes the primary entry
        // with Install.
        assertEquals("First", text(screen, R.id.tv_primary_title));
        assertEquals("Install", text(screen, R.id.primary_call_to_action));
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // The list holds the other two entries, with the installed app first, labelled Open.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Installed", ((TextView) list.getChildAt(0).findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("Open", ((TextView) list.getChildAt(0).findViewById(R.id.call_to_action)).getText().toString());

        screen.findViewById(R.id.primary_call_to_action).performClick();
        // The primary button opens the market page of the app that is not installed.
        assertEquals("market://details?id=com.example.first", nextStarted().getDataString());
        list.getChildAt(0).findViewById(R.id.call_to_action).performClick();
        // The installed app's button launches it through its launcher activity.
        assertEquals("com.example.installed", nextStarted().getComponent().getPackageName());
    }

    @Test
    public void admobAdvanceNativeIntAdShowOpensItsScreen() throws Exception {
        AdManager.getInstance().loadAllAds();
        AppHost.idle();
        // The screen is started directly with the start page's unit id, which the manager has
        // cached by this point.
        AdmobAdvanceNativeIntAd.show(RuntimeEnvironment.getApplication(), "ca-app-pub-0000000000000000/1000000005");
        AdmobAdvanceNativeIntAd screen = open(AdmobAdvanceNativeIntAd.class);

        assertEquals("Ad ca-app-pub-0000000000000000/1000000005", text(screen, R.id.ad_native_title));
        assertEquals("Open", text(screen, R.id.ad_native_call_to_action));
        // The toolbar back button closes this screen.
        screen.findViewById(R.id.ad_native_toolbar_back).performClick();
        assertTrue(screen.isFinishing());
    }
}

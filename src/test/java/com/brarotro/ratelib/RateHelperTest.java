/*
 * Robolectric tests for RateHelper's store, feedback and share intents and for its prompt counters
 * kept in RatePrefs. Intents are checked by taking them from the application's queue of started
 * activities. Toasts are checked after idling the main looper past their delay. Tests that need
 * another app to answer an intent register one with handles first.
 */
package com.brarotro.ratelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RateHelperTest {

    /**
     * The Robolectric application; both the started-activity queue and the package manager shadows
     * are read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void rateAppOpensThePlayStoreThenShowsTheTip() {
        RateHelper.rateApp(app);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.vending", store.getComponent().getPackageName());
        assertEquals("market://details?id=free.pro.proxys.vpn", store.getDataString());
        // Moving the main looper forward 1200 ms lets the delayed translation tip toast appear;
        // the tip is only asserted after this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        assertNotNull(ShadowToast.getLatestToast().getView().findViewById(R.id.rate_translation_layout));
    }

    @Test
    public void rateAppFallsBackToTheWebPageWithoutAStore() throws Exception {
        // With activity checks on, starting an intent that nothing resolves throws, so the store
        // intent fails and RateHelper falls back to the web page.
        shadowOf(app).checkActivities(true);
        // A null type registers an https handler, so only the web fallback can resolve.
        handles(Intent.ACTION_VIEW, null);
        RateHelper.rateApp(app);
        assertEquals("https://play.google.com/store/apps/details?id=free.pro.proxys.vpn", shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
        // On the fallback path no tip toast is posted, even after the same 1200 ms wait.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void maskHoldsPromptsBackFor20Shows() {
        assertTrue(RateHelper.shouldShowRate());
        // Five shows before the mask do not count toward the hold.
        for (int i = 0; i < 5; i++) RateHelper.recordRateShow();
        RateHelper.enableMask();
        // After enableMask, 19 shows still keep the prompt hidden; the 20th clears the mask and
        // lets it show again.
        for (int i = 0; i < 19; i++) RateHelper.recordRateShow();
        assertFalse(RateHelper.shouldShowRate());
        RateHelper.recordRateShow();
        assertTrue(RateHelper.shouldShowRate());
        assertFalse(RatePrefs.isMask());
        // Once the app is rated good, the prompt stays hidden regardless of the mask count.
        RateHelper.markRatedGood();
        assertFalse(RateHelper.shouldShowRate());
    }

    @Test
    public void dailyCountRestartsAfter24Hours() {
        RateHelper.recordRateShow();
        RateHelper.recordRateShow();
        // Each recorded show on the same day adds one to the daily count.
        assertEquals(2, RatePrefs.getTodayShowTimes());
        // The app's classes read the real clock, so the last show is moved a day back instead.
        RatePrefs.setLastShowTime(System.currentTimeMillis() - 24 * 3600 * 1000L);
        // This show finds the last show a full day back and resets the count to 0; the show itself
        // is not counted.
        RateHelper.recordRateShow();
        assertEquals(0, RatePrefs.getTodayShowTimes());
    }

    @Test
    public void feedbackOpensAMailChooserWithDeviceInfo() throws Exception {
        // With no mail app installed, the chooser cannot be started and only the failure toast
        // appears.
        RateHelper.sendFeedback(app);
        assertEquals("Operation failed.", ShadowToast.getTextOfLatestToast());
        handles(Intent.ACTION_SEND, "message/rfc822");
        RateHelper.sendFeedback(app);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the mail intent, whose subject, recipient and body are checked below.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("feedback@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String text = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is passed as the message, so a failed match prints the whole text.
        assertTrue(text, text.contains("Please describe your problem:") && text.contains("VersionName : 1.6.5"));
    }

    @Test
    public void shareSendsTheStoreLink() throws Exception {
        // Without a text/plain handler the share intent would have nothing to resolve to.
        handles(Intent.ACTION_SEND, "text/plain");
        RateHelper.shareApp(app);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=free.pro.proxys.vpn", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Installs another app's activity that answers the action for the MIME type or https links. */
    private void handles(String action, String type) throws Exception {
        // The handler lives in another package, so the intent resolves to an app other than the
        // one under test.
        ComponentName handler = new ComponentName("other.app", "other.app.Handler");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (type != null) filter.addDataType(type); else filter.addDataScheme("https");
        // The activity is registered before its filter, because the filter is attached to that
        // component.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(handler);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(handler, filter);
    }
}

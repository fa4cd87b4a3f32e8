/*
 * Tests the logger through Robolectric's captured log. init sets the tag, each call logs at its
 * own level, format arguments apply only when given, and LogLevel.NONE silences later calls. The
 * second test checks that the app's own first launch leaves logging off.
 */
package com.orhanobut.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.free.ads.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Test
    public void printsUnderItsTagUntilSetToNone() {
        Logger.init("vpn");
        Logger.i("loaded %d servers", 4);
        Logger.e("failed");
        // With no arguments the text passes through unchanged, so the lone percent sign is not
        // read as a format specifier.
        Logger.d("plain 100%");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("vpn");
        assertEquals(3, logs.size());
        assertEquals("loaded 4 servers", logs.get(0).msg);
        assertEquals(Log.INFO, logs.get(0).type);
        assertEquals(Log.ERROR, logs.get(1).type);
        assertEquals("plain 100%", logs.get(2).msg);

        // init returns settings that logLevel changes; with NONE, both i and d calls are dropped.
        Logger.init("vpn").logLevel(LogLevel.NONE);
        Logger.i("quiet");
        Logger.d("quiet");
        assertTrue(ShadowLog.getLogsForTag("vpn").size() == 3);
    }

    @Test
    public void theAppsFirstLaunchLeavesLoggingOff() {
        // Robolectric has run App.onCreate on fresh preferences: a first launch, which loads the
        // bundled servers after setting LogLevel.NONE. Then the ads preload, as an unlock starts it.
        AdManager.getInstance().loadAllAds();
        // Runs the posted ad-load work, so any logging setting it makes has happened before the
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        Logger.i("after the launch");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertNotEquals("after the launch", item.msg);
        }
    }
}

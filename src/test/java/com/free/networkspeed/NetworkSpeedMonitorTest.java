/*
 * Drives NetworkSpeedMonitor with Robolectric's fake TrafficStats and the paused main looper.
 * start records the starting byte counts, and each tick posts a message with the given code that
 * carries formatted totals and speeds. The test calls scheduleNext after the first tick to get the
 * second.
 */
package com.free.networkspeed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTrafficStats;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkSpeedMonitorTest {

    @Test
    public void totalsCountFromTheStartAndSpeedsFromTheLastTick() {
        List<Bundle> ticks = new ArrayList<>();
        // Only messages with the code 7 passed to the constructor are kept; 1000 is the period in
        // milliseconds that the looper is idled by.
        NetworkSpeedMonitor monitor = new NetworkSpeedMonitor(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 7) {
                    ticks.add(msg.getData());
                }
            }
        }, 1000, 7);
        ShadowTrafficStats.setTotalRxBytes(100000);
        ShadowTrafficStats.setTotalTxBytes(50000);
        monitor.start();

        ShadowTrafficStats.setTotalRxBytes(100000 + 3072);
        ShadowTrafficStats.setTotalTxBytes(50000 + 512);
        // Moving the looper clock one period runs the first tick: 3072 bytes received in one
        // second gives 3.0 KB/s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        monitor.scheduleNext();
        ShadowTrafficStats.setTotalRxBytes(100000 + 3072 + 1024);
        // On the second tick the totals count from the start values, 4096 received and 512 sent,
        // while the speeds use only this period's change, 1024 received and 0 sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertEquals(2, ticks.size());
        Bundle second = ticks.get(1);
        assertEquals("4.0 KB", second.getString("bundle_download_total"));
        assertEquals("512 B", second.getString("bundle_up_total"));
        assertEquals("1.0 KB/s", second.getString("bundle_download_speed"));
        assertEquals("0 B/s", second.getString("bundle_up_speed"));
        assertEquals("3.0 KB/s", ticks.get(0).getString("bundle_download_speed"));
    }
}

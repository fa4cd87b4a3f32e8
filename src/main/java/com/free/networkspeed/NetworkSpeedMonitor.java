/*
 * Samples the device-wide byte counters of TrafficStats on the handler's thread. start records the
 * baseline and schedules the first tick. Each tick computes totals and per-second rates, stores
 * its sample as the base for the next rate, and posts a message. scheduleNext queues one more
 * tick, and stop removes any pending one.
 */
package com.free.networkspeed;

import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import de.blinkt.openvpn.utils.TrafficUtils;

/**
 * Measures the device's traffic counters. Each tick sends message "what" to the handler, with the
 * totals since start and the speeds since the last tick, formatted. It does not repeat by itself:
 * the handler calls scheduleNext after each tick.
 */
public class NetworkSpeedMonitor {

    private final Handler handler;
    private final long intervalMs;
    private final int what;
    /**
     * True until start runs. Only start and stop change it; the tick itself never checks it.
     */
    private boolean stopped = true;
    private long startRx;
    private long startTx;
    private long lastRx;
    private long lastTx;
    private long lastTime;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            long rx = TrafficStats.getTotalRxBytes();
            long tx = TrafficStats.getTotalTxBytes();
            long now = SystemClock.elapsedRealtime();
            // At least 1 ms, so two samples taken in the same millisecond never divide by zero.
            long elapsed = Math.max(1, now - lastTime);
            Bundle data = new Bundle();
            data.putString("bundle_download_total", TrafficUtils.humanReadableByteCount(rx - startRx, false));
            data.putString("bundle_up_total", TrafficUtils.humanReadableByteCount(tx - startTx, false));
            // Bytes since the last tick, scaled to one second. For example, 500000 bytes over 2000
            // ms gives 500000 * 1000 / 2000 = 250000 bytes per second.
            data.putString("bundle_download_speed", TrafficUtils.humanReadableByteCount((rx - lastRx) * 1000 / elapsed, false) + "/s");
            data.putString("bundle_up_speed", TrafficUtils.humanReadableByteCount((tx - lastTx) * 1000 / elapsed, false) + "/s");
            lastRx = rx;
            lastTx = tx;
            lastTime = now;
            Message msg = handler.obtainMessage(what);
            msg.setData(data);
            handler.sendMessage(msg);
        }
    };

    public NetworkSpeedMonitor(Handler handler, long intervalMs, int what) {
        this.handler = handler;
        this.intervalMs = intervalMs;
        this.what = what;
    }

    public void start() {
        stopped = false;
        startRx = lastRx = TrafficStats.getTotalRxBytes();
        startTx = lastTx = TrafficStats.getTotalTxBytes();
        lastTime = SystemClock.elapsedRealtime();
        scheduleNext();
    }

    public void scheduleNext() {
        // Removing first keeps at most one tick pending. Calling scheduleNext twice therefore does
        // not double the rate of messages.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, intervalMs);
    }

    public void stop() {
        stopped = true;
        handler.removeCallbacks(tick);
    }

    public boolean isStopped() {
        return stopped;
    }
}

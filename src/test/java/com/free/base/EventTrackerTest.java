/*
 * Checks EventTracker's switch between plain event logging and the event bus. The test subscribes
 * itself to the default EventBus, and only events logged while eventBusEnabled is set, and with a
 * non-empty name, should reach it as TextHolder values. The static flag and the bus registration
 * both outlive a single test, so tearDown resets them.
 */
package com.free.base;

import static org.junit.Assert.assertEquals;

import com.free.base.model.TextHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import free.pro.proxys.vpn.AppHost;

@RunWith(RobolectricTestRunner.class)
public class EventTrackerTest {

    /**
     * Collects values in arrival order; the default bus delivers on the posting thread, so the
     * list is filled before logEvent returns.
     */
    private final List<String> posted = new ArrayList<>();

    @Subscribe
    public void onEvent(TextHolder holder) {
        posted.add(holder.getValue());
    }

    @Before
    public void setUp() throws Exception {
        AppHost.start(); // its init provider starts the Facebook SDK that EventTracker logs to
    }

    @After
    public void tearDown() {
        EventTracker.eventBusEnabled = false;
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void enabledEventsArePostedAsTextHolders() throws Exception {
        EventBus.getDefault().register(this);
        // Logged before the flag is set, so it must not reach the list.
        EventTracker.logEvent("data_load_start");
        EventTracker.eventBusEnabled = true;
        // An empty name is expected to be dropped even with the flag on.
        EventTracker.logEvent("");
        EventTracker.logEvent("connect_open_success");
        assertEquals(Collections.singletonList("connect_open_success"), posted);
    }
}

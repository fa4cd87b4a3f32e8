/*
 * Checks humanReadableByteCount's two modes. With si true it reports bits, so 100 bytes is 800 bit
 * and 1500 bytes is 12.0 kbit; with false it reports bytes in 1024-based units.
 */
package de.blinkt.openvpn.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TrafficUtilsTest {

    @Test
    public void siReportsBitsAndBinaryReportsBytes() {
        assertEquals("800 bit", TrafficUtils.humanReadableByteCount(100, true));
        assertEquals("12.0 kbit", TrafficUtils.humanReadableByteCount(1500, true));
        assertEquals("1023 B", TrafficUtils.humanReadableByteCount(1023, false));
        assertEquals("1.5 MB", TrafficUtils.humanReadableByteCount(1536 * 1024, false));
    }
}

/*
 * Plain JUnit tests, with no Robolectric runner, for three static helper classes: byte sizes as
 * text, CSV and string checks, and null-tolerant collection helpers. Each assertion pins an edge
 * case, mostly null, empty or blank input, so a change to any helper's handling of those shows up
 * here.
 */
package com.zendesk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class UtilsTest {

    @Test
    public void byteSizes() {
        assertEquals("", FileUtils.humanReadableFileSize(null));
        // Null and negative sizes both give an empty string.
        assertEquals("", FileUtils.humanReadableFileSize(-1L));
        assertEquals("999 B", FileUtils.humanReadableFileSize(999L));
        // The one-argument form uses 1000-byte units with a lowercase k, so 1500 becomes 1.5 kB;
        // passing false switches to 1024-byte units, so 2048 becomes 2.0 KiB.
        assertEquals("1.5 kB", FileUtils.humanReadableFileSize(1500L));
        assertEquals("2.0 KiB", FileUtils.humanReadableFileSize(2048L, false));
    }

    @Test
    public void textHelpers() {
        // Blank and empty entries are skipped when joining, and a null array gives null rather
        // than an empty string.
        assertEquals("a,b", StringUtils.toCsvString(Arrays.asList(" ", "a", "", "b", " ")));
        assertNull(StringUtils.toCsvString((String[]) null));
        // Null numbers are skipped in the same way.
        assertEquals("1,3", StringUtils.toCsvStringNumber(Arrays.asList(1, null, 3)));
        // Splitting keeps an item's leading space, as in " b", but drops empty and blank items.
        assertEquals(Arrays.asList("a", " b"), StringUtils.fromCsv("a, b,, "));
        assertTrue(StringUtils.fromCsv("  ").isEmpty());
        assertTrue(StringUtils.hasLength("x", "y"));
        // hasLength is true only when every argument has non-blank text; an empty argument list
        // gives false.
        assertFalse(StringUtils.hasLength("x", " "));
        assertFalse(StringUtils.hasLength(new String[0]));
        assertTrue(StringUtils.isNumeric("123"));
        // Only digits count as numeric, so a minus sign or a blank is rejected.
        assertFalse(StringUtils.isNumeric("-1"));
        assertFalse(StringUtils.isNumeric(" "));
    }

    @Test
    public void listHelpers() {
        List<String> one = Arrays.asList("a");
        // A non-null list comes back as the same instance, not a copy.
        assertSame(one, CollectionUtils.emptyIfNull(one));
        assertTrue(CollectionUtils.emptyIfNull((List<String>) null).isEmpty());
        // Null and empty lists are skipped, and duplicates are kept.
        assertEquals(Arrays.asList("a", "a"), CollectionUtils.combineLists(one, null, Collections.<String>emptyList(), one));
        assertTrue(CollectionUtils.combineLists((List<String>[]) null).isEmpty());
        assertTrue(CollectionUtils.isNotEmpty(new String[]{"x"}) && CollectionUtils.isEmpty(new String[0]) && !CollectionUtils.isNotEmpty((Collection<String>) null));
        assertTrue(CollectionUtils.unmodifiableList((List<String>) null).isEmpty());
        assertEquals(Collections.singletonMap("k", 1), CollectionUtils.copyOf(Collections.singletonMap("k", 1)));
        assertTrue(CollectionUtils.copyOf((Map<String, Integer>) null).isEmpty());
        assertEquals(one, CollectionUtils.copyOf(one));
        assertTrue(CollectionUtils.copyOf((List<String>) null).isEmpty());
    }
}

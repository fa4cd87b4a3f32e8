package com.zendesk.a;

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
        assertEquals("", b.a(null));
        assertEquals("", b.a(-1L));
        assertEquals("999 B", b.a(999L));
        assertEquals("1.5 kB", b.a(1500L));
        assertEquals("2.0 KiB", b.a(2048L, false));
    }

    @Test
    public void textHelpers() {
        assertEquals("a,b", d.a(Arrays.asList(" ", "a", "", "b", " ")));
        assertNull(d.b((String[]) null));
        assertEquals("1,3", d.b(Arrays.asList(1, null, 3)));
        assertEquals(Arrays.asList("a", " b"), d.c("a, b,, "));
        assertTrue(d.c("  ").isEmpty());
        assertTrue(d.a("x", "y"));
        assertFalse(d.a("x", " "));
        assertFalse(d.a(new String[0]));
        assertTrue(d.d("123"));
        assertFalse(d.d("-1"));
        assertFalse(d.d(" "));
    }

    @Test
    public void listHelpers() {
        List<String> one = Arrays.asList("a");
        assertSame(one, a_2.a(one));
        assertTrue(a_2.a((List<String>) null).isEmpty());
        assertEquals(Arrays.asList("a", "a"), a_2.a(one, null, Collections.<String>emptyList(), one));
        assertTrue(a_2.a((List<String>[]) null).isEmpty());
        assertTrue(a_2.b(new String[]{"x"}) && a_2.a(new String[0]) && !a_2.b((Collection<String>) null));
        assertTrue(a_2.b((List<String>) null).isEmpty());
        assertEquals(Collections.singletonMap("k", 1), a_2.a(Collections.singletonMap("k", 1)));
        assertTrue(a_2.a((Map<String, Integer>) null).isEmpty());
        assertEquals(one, a_2.c(one));
        assertTrue(a_2.c(null).isEmpty());
    }
}

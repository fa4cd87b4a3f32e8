/*
 * Static helpers that treat null and empty collections alike. isEmpty and isNotEmpty are the base
 * checks and emptyIfNull builds on them. unmodifiableList, combineLists and copyOf return
 * containers that the caller can use without a null check.
 */
package com.zendesk.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Null-safe helpers for lists, arrays and maps that return empty containers in place of null.
 */
public class CollectionUtils {
    static final long[] EMPTY_LONG_ARRAY = new long[0];

    public static <T> List<T> emptyIfNull(List<T> list) {
        // Null or empty input gets a new empty ArrayList; any other list is returned as the same
        // instance.
        return isEmpty(list) ? new ArrayList() : list;
    }


    /**
     * Both isEmpty overloads treat null like empty, so callers need no separate null check.
     */
    public static <T> boolean isEmpty(Collection<T> collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> boolean isEmpty(T[] array) {
        return array == null || array.length == 0;
    }

    public static <T> List<T> unmodifiableList(List<T> list) {
        // A null or empty input yields an empty list that cannot be modified.
        return Collections.unmodifiableList(emptyIfNull(list));
    }

    @SafeVarargs
    public static <T> List<T> combineLists(List<T>... lists) {
        if (lists != null && lists.length != 0) {
            ArrayList result = new ArrayList();
            // Null and empty lists are skipped; each non-empty list is copied before its items are
            // added, so the loop walks the copy.
            for (List<T> list : new CopyOnWriteArrayList<>(lists)) {
                if (isNotEmpty(list)) {
                    for (Object item : new CopyOnWriteArrayList(list)) {
                        result.add((T) item);
                    }
                }
            }
            return result;
        } else {
            return new ArrayList();
        }
    }

    public static <T> boolean isNotEmpty(Collection<T> collection) {
        return !isEmpty(collection);
    }

    public static <T> boolean isNotEmpty(T[] array) {
        return !isEmpty(array);
    }

    /**
     * The result is always a fresh HashMap, so later changes to it never reach the input map.
     */
    public static <K, V> Map<K, V> copyOf(Map<K, V> map) {
        Map result;
        if (map == null) {
            result = new HashMap();
        } else {
            result = Collections.synchronizedMap(map);
            // The synchronized wrapper only serves as the copy source; a non-null map always comes
            // back as a new HashMap.
            return new HashMap(result);
        }
        return result;
    }

    /**
     * Returns a new ArrayList sized to the snapshot. Changing the result does not touch the input
     * list, but the items themselves are shared.
     */
    public static <T> List<T> copyOf(List<T> list) {
        ArrayList result;
        if (list == null) {
            result = new ArrayList();
        } else {
            // Items are read from a copy of the input list.
            CopyOnWriteArrayList snapshot = new CopyOnWriteArrayList(list);
            result = new ArrayList(snapshot.size());
            for (Object item : snapshot) {
                result.add((T) item);
            }
        }
        return result;
    }
}

/*
 * Static text helpers built on hasLength(String), which treats null, empty and whitespace-only
 * strings as missing. isEmpty, the CSV writers, the CSV reader and isNumeric all follow that same
 * rule. toCsvString(String...) and toCsvStringNumber turn their input into a list of strings and
 * delegate to toCsvString(List).
 */
package com.zendesk.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StringUtils {
    /**
     * Line separator of the running platform.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Maps each special character to its backslash-escaped form.
     */
    private static Map<Character, String> escapes = new HashMap<Character, String>();

    static {
        escapes.put('\'', "\\\'");
        escapes.put('\"', "\\\"");
        escapes.put('\\', "\\\\");
        escapes.put('/', "\\/");
        escapes.put('\b', "\\b");
        escapes.put('\n', "\\n");
        escapes.put('\t', "\\t");
        escapes.put('\f', "\\f");
        escapes.put('\r', "\\r");
    }

    /**
     * A null array gives null, not "".
     */
    public static String toCsvString(String... list) {
        List<String> content = list == null ? null : Arrays.asList(list);
        return toCsvString(content);
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean isEmpty(String content) {
        // The negation of hasLength, so " " counts as empty here although its length is 1.
        return !hasLength(content);
    }

    /**
     * Blank entries are left out. A null list returns null, and an empty list returns "".
     */
    public static String toCsvString(List<String> list) {
        // A comma is added only between kept entries, so ["a", " ", "b"] gives "a,b", not "a,,b".
        // Kept entries are neither trimmed nor escaped, so an entry that holds a comma comes back
        // as two pieces from fromCsv.
        String data = null;
        if (list != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                if (hasLength(list.get(i))) {
                    if (stringBuilder.length() > 0) {
                        stringBuilder.append(",");
                    }
                    stringBuilder.append(list.get(i));
                }
            }
            data = stringBuilder.toString();
        }
        return data;
    }

    public static boolean hasLength(String content) {
        // Whitespace-only text counts as absent.
        return content != null && content.trim().length() > 0;
    }

    /**
     * True only if every entry is non-blank. A null or empty array gives false.
     */
    public static boolean hasLength(String... contents) {
        if (contents == null || contents.length == 0) {
            return false;
        }
        // Stops at the first blank entry, so hasLength("a", null) is false.
        for (String content : contents) {
            if (isEmpty(content)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null numbers are dropped. A null list gives null.
     */
    public static String toCsvStringNumber(List<? extends Number> list) {
        // Each number goes through toString, so 1.5 stays "1.5" and [1, null, 2] gives "1,2".
        List<String> copy = null;
        if (list != null) {
            copy = new ArrayList<String>();
            for (Number number : list) {
                if (number != null) {
                    copy.add(number.toString());
                }
            }
        }
        return toCsvString(copy);
    }

    public static List<String> fromCsv(String content) {
        List<String> list;
        if (hasLength(content)) {
            // Blank pieces are dropped but kept pieces are not trimmed, so "a, b" gives "a" and "
            // b". The result cannot be modified, and blank input gives an empty list.
            String[] split = content.split(",");
            List<String> copy = new ArrayList<String>();
            for (String str : split) {
                if (hasLength(str)) {
                    copy.add(str);
                }
            }
            // When every piece is blank, as in " , ", the input still passes hasLength but copy
            // stays empty, so the result is an empty list.
            list = CollectionUtils.unmodifiableList(copy);
        } else {
            list = CollectionUtils.unmodifiableList(new ArrayList<String>(0));
        }
        return list;
    }


    /**
     * True only for non-blank text made wholly of Character.isDigit characters. Signs and decimal
     * points fail, so "-1" and "1.5" give false.
     */
    public static boolean isNumeric(String str) {
        if (isEmpty(str)) {
            return false;
        }
        // Every char is checked, so Unicode digits from other scripts pass too. A leading or
        // trailing space fails, because a space is not a digit.
        int sz = str.length();
        for (int i = 0; i < sz; i++) {
            if (Character.isDigit(str.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }
}

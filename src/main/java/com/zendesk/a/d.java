package com.zendesk.a;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class d {
    /**
     * Line separator of the running platform.
     */
    public static final String a = System.getProperty("line.separator");

    /**
     * Maps each special character to its backslash-escaped form.
     */
    private static Map<Character, String> b = new HashMap<Character, String>();

    static {
        b.put('\'', "\\\'");
        b.put('\"', "\\\"");
        b.put('\\', "\\\\");
        b.put('/', "\\/");
        b.put('\b', "\\b");
        b.put('\n', "\\n");
        b.put('\t', "\\t");
        b.put('\f', "\\f");
        b.put('\r', "\\r");
    }

    /**
     * A null array gives null, not "".
     */
    public static String b(String... list) {
        List<String> content = list == null ? null : Arrays.asList(list);
        return a(content);
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    public static boolean b(String content) {
        return !a(content);
    }

    /**
     * Blank entries are left out. A null list returns null, and an empty list returns "".
     */
    public static String a(List<String> list) {
        String data = null;
        if (list != null) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                if (a(list.get(i))) {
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

    public static boolean a(String content) {
        // Whitespace-only text counts as absent.
        return content != null && content.trim().length() > 0;
    }

    /**
     * True only if every entry is non-blank. A null or empty array gives false.
     */
    public static boolean a(String... contents) {
        if (contents == null || contents.length == 0) {
            return false;
        }
        for (String content : contents) {
            if (b(content)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null numbers are dropped. A null list gives null.
     */
    public static String b(List<? extends Number> list) {
        List<String> copy = null;
        if (list != null) {
            copy = new ArrayList<String>();
            for (Number number : list) {
                if (number != null) {
                    copy.add(number.toString());
                }
            }
        }
        return d.a(copy);
    }

    public static List<String> c(String content) {
        List<String> list;
        if (a(content)) {
            // Blank pieces are dropped but kept pieces are not trimmed, so "a, b" gives "a" and "
            // b". The result cannot be modified, and blank input gives an empty list.
            String[] split = content.split(",");
            List<String> copy = new ArrayList<String>();
            for (String str : split) {
                if (d.a(str)) {
                    copy.add(str);
                }
            }
            list = a_2.b(copy);
        } else {
            list = a_2.b(new ArrayList<String>(0));
        }
        return list;
    }


    /**
     * True only for non-blank text made wholly of Character.isDigit characters. Signs and decimal
     * points fail, so "-1" and "1.5" give false.
     */
    public static boolean d(String str) {
        if (b(str)) {
            return false;
        }
        int sz = str.length();
        for (int i = 0; i < sz; i++) {
            if (Character.isDigit(str.charAt(i)) == false) {
                return false;
            }
        }
        return true;
    }
}

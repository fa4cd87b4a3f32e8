/*
 * Reversible scrambling of text into lowercase hex: encode turns each UTF-8 byte into two hex
 * digits, and decode reverses it. For byte i, the byte's low nibble becomes the first digit. The
 * high nibble, XORed with a key cycling through 1 to 7 by position, becomes the second. Both
 * methods return an empty string on failure.
 */
package com.free.base.util;

/**
 *  基于hex的简单对称加密算法
 */

public class HexCipher {
    public static String encode(String content) {
        String result = "";
        try {
            StringBuffer sb = new StringBuffer();
            byte[] bytes = content.getBytes("utf-8");
            int len = bytes.length;
            for (int i = 0; i < len; i++) {
                byte b = bytes[i];
                // Worked example: 'A' is 0x41 at index 0, so l = 4, r = 0x10, key 1, encoded =
                // 0x10 ^ (1 ^ 4) = 0x15, giving "15".
                byte l = (byte) (b >> 4 & 0xF);
                byte r = (byte) (b << 4 & 0xF0);
                byte randomByte = (byte) (i % 7 + 1);
                byte encoded = (byte) (r ^ (randomByte ^ l));
                // 高4位为0时只有一位十六进制数，需要补0
                if (r == 0) {
                    sb.append('0');
                    sb.append(Integer.toHexString(encoded & 0xFF));
                } else {
                    sb.append(Integer.toHexString(encoded & 0xFF));
                }
            }
            result = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String decode(String content) {
        String result = "";
        try {
            byte[] bytes = content.getBytes();
            int len = bytes.length;
            int flag = 0;
            // Two hex digits per byte. An odd-length input pushes bytes[i + 1] out of range, which
            // is caught and yields "". Digits must be lowercase, as encode emits them.
            byte[] dest = new byte[len >> 1];
            for (int i = 0; i < len; ) {
                byte randomByte = (byte) (flag % 7 + 1);
                byte l = (byte) ((bytes[i] >= '0' && bytes[i] <= '9')
                        ? bytes[i] - '0'
                        : bytes[i] - 'a' + 10);
                byte r = (byte) ((bytes[i + 1] >= '0' && bytes[i + 1] <= '9')
                        ? bytes[i + 1] - '0'
                        : bytes[i + 1] - 'a' + 10);
                // Undoes the XOR: for "15" at index 0, r = 1 ^ 5 = 4, and dest = 4 << 4 ^ 1 =
                // 0x41.
                r = (byte) ((randomByte ^ r) & 0xF);
                dest[flag] = (byte) (r << 4 ^ l);
                flag++;
                i += 2;
            }
            result = new String(dest, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}

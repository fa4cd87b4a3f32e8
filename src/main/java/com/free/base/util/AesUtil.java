/*
 * Decrypts Base64 text without line wrapping using AES, with a key built from the app's display
 * name. The output therefore depends on that name. Decrypted bytes are decoded with the platform
 * default charset.
 */
package com.free.base.util;

import android.util.Base64;

import com.blankj.utilcode.utils.AppUtils;
import com.blankj.utilcode.utils.Utils;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 *  AES对称加密算法
 */

public class AesUtil {
    public static String decrypt(String encryptedContent) throws InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Key key = buildKey();
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, key );
        byte[] contentEncrypt = cipher.doFinal(Base64.decode(encryptedContent, Base64.NO_WRAP));
        return new String(contentEncrypt);
    }

    private static Key buildKey() {
        String appName = AppUtils.getAppName(Utils.getContext());
        // Spaces are stripped before the fixed suffix is appended. The resulting byte length must
        // be 16, 24 or 32, or Cipher.init throws InvalidKeyException.
        String secretKey = appName.replaceAll(" ", "") + "IKEV2";
        return new SecretKeySpec(secretKey.getBytes(),"AES");
    }
}

/*
 * Loads a whole asset file into a String, copying it in 1 KB chunks and decoding with the platform
 * default charset. Returns null when the asset is missing or reading fails, after only printing
 * the error.
 */
package com.free.base.util;

import com.blankj.utilcode.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetReader {
    public static String readAsset(String assetName) {
        String result = null;
        try {
            InputStream open = Utils.getContext().getAssets().open(assetName);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = -1;
            while ((len = open.read(buf)) != -1) {
                byteArrayOutputStream.write(buf, 0, len);
            }
            result = new String(byteArrayOutputStream.toByteArray());
            open.close();
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}

/*
 * Loads flag images from the app's assets and keeps each decoded Bitmap in a static map for the
 * life of the process.
 */
package free.pro.proxys.vpn.config.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.blankj.utilcode.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CountryFlags {

    private static final Map<String, Bitmap> cache = new HashMap<>();

    /**
     * The flag of a two-letter country code from assets/flags, or the default flag for a country
     * without one. Loaded once per code. Null if neither can be read.
     */
    public static synchronized Bitmap loadFlagBitmap(String countryCode) {
        // Lower-casing makes "US" and "us" share one entry. A null code goes straight to the
        // default flag.
        String code = countryCode == null ? "default" : countryCode.toLowerCase(Locale.US);
        // Uses containsKey rather than a null check, so a code whose flag and default flag both
        // failed is cached as null and not retried.
        if (!cache.containsKey(code)) {
            Bitmap flag = decode("flags/" + code + ".png");
            cache.put(code, flag != null ? flag : decode("flags/default.png"));
        }
        return cache.get(code);
    }

    /**
     * Returns null for a missing asset. BitmapFactory can also return null for data it cannot
     * decode.
     */
    private static Bitmap decode(String path) {
        try (InputStream in = Utils.getContext().getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}

/*
 * Round-trip tests for the app's string helpers. HexCipher is checked against lowercase two-digit
 * hex of UTF-8 bytes, AesUtil.decrypt against ciphertext built here with the JDK's AES cipher, and
 * AssetReader against a bundled asset and an absent one.
 */
package com.free.base.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void hexRoundTrip() {
        // The accented letter takes two UTF-8 bytes but one char, so the length check would catch
        // an encoder that works on chars instead of bytes.
        String text = "{\"ip\":\"10.0.0.1\",\"name\":\"Zürich\"}";
        String encoded = HexCipher.encode(text);
        assertTrue(encoded, encoded.matches("([0-9a-f]{2})+") && encoded.length() == 2 * text.getBytes(StandardCharsets.UTF_8).length);
        assertEquals(text, HexCipher.decode(encoded));
    }

    @Test
    public void aesRoundTripWithTheAppNameKey() throws Exception {
        // "Pro Proxy VPN" without spaces plus "IKEV2" is 16 bytes: an AES-128 key.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("ProProxyVPNIKEV2".getBytes(), "AES"));
        // Base64 of the raw ciphertext, made with the provider's default AES mode and padding, is
        // the form decrypt is expected to accept.
        String encrypted = Base64.getEncoder().encodeToString(cipher.doFinal("user:secret".getBytes()));
        assertEquals("user:secret", AesUtil.decrypt(encrypted));
    }

    @Test
    public void assetsReadWholeOrNull() {
        assertTrue(AssetReader.readAsset("p2p.json").trim().endsWith("\"com.frostwire.android\"\n]"));
        // A missing asset gives null, not an exception.
        assertNull(AssetReader.readAsset("missing"));
    }
}

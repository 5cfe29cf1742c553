/*
 * Encrypts a string with AES under a key taken from resources and returns the result as
 * single-line Base64 (NO_WRAP), or an empty string when any step throws.
 */
package com.norsabex.pricena.helpers;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.norsabex.pricena.PricenaApplication;
import com.norsabex.pricena.R;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("GetInstance")
public class EncryptionHelpers {

    /**
     * The key is the string resource encryption_key; the build carries a placeholder there, not
     * the service's key.
     */
    public static String generateEncodedString(String unencrypted) {
        String encryptionKey = PricenaApplication.getInstance().getString(R.string.encryption_key);
        String encrypted = "";
        try {
            // The key's UTF-8 bytes must be 16, 24 or 32 long; any other length makes init throw,
            // and the method then returns "".
            SecretKeySpec sks = new SecretKeySpec(encryptionKey.getBytes("utf-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, sks);
            // getBytes() without a charset uses the platform default, unlike the key, which is
            // read as UTF-8.
            final byte[] encrypt = cipher.doFinal(unencrypted.getBytes());
            encrypted = Base64.encodeToString(encrypt, Base64.NO_WRAP);
        } catch (Exception e) {
        }
        return encrypted;
    }
}

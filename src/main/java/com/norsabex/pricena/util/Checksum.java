package com.norsabex.pricena.util;

import android.annotation.SuppressLint;
import android.util.Base64;

import com.norsabex.pricena.PricenaApplication;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("GetInstance")
public class Checksum {

    public static String encrypt(String unencrypted) {
        String encryptionKey = PricenaApplication.getInstance().getEncryptionKey();
        String encrypted = "";
        try {
            SecretKeySpec sks = new SecretKeySpec(encryptionKey.getBytes("utf-8"), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, sks);
            final byte[] encrypt = cipher.doFinal(unencrypted.getBytes());
            encrypted = Base64.encodeToString(encrypt, Base64.NO_WRAP);
        } catch (Exception e) {
        }
        return encrypted;
    }

    public static String encryptTimestamp() {
        return encrypt(String.valueOf(System.currentTimeMillis() / 1000));
    }
}

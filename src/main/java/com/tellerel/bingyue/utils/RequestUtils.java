/*
 * aesEcb and aesEcbDecode are inverses: text to UTF-8 to AES to Base64 without line breaks, and
 * back again. Both derive the key from AppConfig.signKey on every call, so the key must be set
 * before any request is encoded or signed. Each checked crypto failure is rethrown as
 * IllegalStateException.
 */
package com.tellerel.bingyue.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.config.AppConfig;

/**
 * Request encoding: the value sent is AES/ECB/PKCS5Padding in Base64, keyed by the MD5 of the app
 * key (AppConfig.signKey); signs are the MD5 of the parts followed by that app key.
 */
public class RequestUtils {

    public static String aesEcb(String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // The key is the 16-byte MD5 digest, which makes this AES-128.
            cipher.init(Cipher.ENCRYPT_MODE, aesKey());
            byte[] bytes = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String aesEcbDecode(String content) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey());
            // Input that isn't Base64 of whole cipher blocks with valid padding ends in
            // IllegalStateException.
            byte[] bytes = cipher.doFinal(Base64.decode(content, Base64.NO_WRAP));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5(String content) {
        byte[] digest = md5Bytes(content);
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // Masking with 0xff keeps a negative byte positive: -1 prints as "ff" and 10 as "0a",
            // for 32 lowercase hex characters in all.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String getTime() {
        // Whole seconds as text, truncated; e.g. 12345678 ms gives "12345".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public static String getHttpSign(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            // Parts are joined with no separator; e.g. "138" and "86" with key K hash the string
            // "13886K".
            sb.append(part);
        }
        sb.append(AppConfig.signKey);
        return md5(sb.toString());
    }

    private static SecretKeySpec aesKey() {
        return new SecretKeySpec(md5Bytes(AppConfig.signKey), "AES");
    }

    private static byte[] md5Bytes(String content) {
        try {
            return MessageDigest.getInstance("MD5").digest(content.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

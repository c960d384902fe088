/*
 * Turns a password into Base64 ciphertext with AES under a caller-given key, for sending to the
 * backend.
 */
package com.example.rczyclientapp.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a password for the backend: AES/ECB/PKCS5Padding with the given 16-byte key, Base64.
 */
public class PasswordEncryptor {

    public static String encrypt(String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // AES needs a 16, 24 or 32 byte key; the UTF-8 bytes of key must have one of these
            // lengths, else init fails.
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the Base64 text on one line.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure becomes an unchecked IllegalStateException, so callers need no try.
            throw new IllegalStateException("encrypt failed", e);
        }
    }
}

/*
 * Hashes a string's UTF-8 bytes with MessageDigest's MD5 and writes the 16-byte digest as hex.
 */
package com.bramevo.android.core.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a string as 32 lower-case hex digits.
 */
public class Md5 {

    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // Masking with 0xff turns a signed byte into 0..255 so that %02x gives exactly two
                // digits: -1 becomes ff, and 5 becomes 05.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * MD5 of the text followed by the salt.
     */
    public static String encode(String text, String salt) {
        return encode(text + salt);
    }
}

/*
 * Hashes text with SHA-1 and renders the digest as hex through one static method that keeps no
 * state.
 */
package com.zendedor.promodoro.Helper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.nio.charset.Charset;

public class GenericHelper {

    /**
     * SHA-1 of the UTF-8 text as 40 lower-case hex digits.
     */
    public static String SHA1(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff turns the signed byte into an int from 0 to 255, so each byte
                // gives exactly two digits, e.g. a byte of 10 prints as "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-1, so this branch is not expected to run; it is
            // rethrown unchecked so callers need no catch.
            throw new IllegalStateException(e);
        }
    }
}

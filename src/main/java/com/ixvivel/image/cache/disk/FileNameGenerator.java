package com.ixvivel.image.cache.disk;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Cache file names for urls: the MD5 of the url in hex, safe as a file name whatever the url holds.
 */
public class FileNameGenerator {

    public static String generator(String url) {
        try {
            // getBytes uses the platform charset, which is UTF-8 on Android.
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes());
            // %032x keeps leading zeros, so every name is exactly 32 hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

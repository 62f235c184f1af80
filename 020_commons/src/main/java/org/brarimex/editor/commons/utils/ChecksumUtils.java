package org.brarimex.editor.commons.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests of text.
 */
public class ChecksumUtils {

    private ChecksumUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The 16 byte MD5 digest of the text's UTF-8 bytes.
     */
    public static byte[] md5string(String text) {
        try {
            // Every Java platform must provide MD5, so the catch only wraps the checked exception.
            // Null text throws NullPointerException.
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

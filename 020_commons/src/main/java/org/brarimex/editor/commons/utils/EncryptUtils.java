/*
 * Turns text into Base64 and back, and encrypts and decrypts text with DES. Both directions use
 * UTF-8 and one fixed key.
 */
package org.brarimex.editor.commons.utils;

import java.nio.charset.StandardCharsets;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.brarimex.foundation3.crypt.DesEncrypter;
import org.brarimex.foundation3.crypt.Encrypter;
import org.brarimex.foundation3.crypt.EncryptionException;

public class EncryptUtils {

    /**
     * Encryption and decryption share this single key, so only text produced by encrypted can be
     * read back by decrypted.
     */
    private static final SecretKey KEY = new SecretKeySpec(new byte[] { 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0 },
            "DES");

    private EncryptUtils() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Decodes the Base64 text to bytes and reads those bytes as UTF-8.
     */
    public static String decodeBase64(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        byte[] rez = new Base64().decode(bytes);
        return new String(rez, StandardCharsets.UTF_8);
    }

    /**
     * Creates a new encrypter on each call rather than sharing one across threads. Failures
     * surface as EncryptionException.
     */
    public static String decrypted(String text) throws EncryptionException {
        Encrypter encrypter = new DesEncrypter(KEY);
        return encrypter.decrypt(text);
    }

    public static String encodeBase64(String text) {
        byte[] rez = new Base64().encode(text.getBytes(StandardCharsets.UTF_8));
        return new String(rez, StandardCharsets.UTF_8);
    }

    public static String encrypted(String text) throws EncryptionException {
        Encrypter encrypter = new DesEncrypter(KEY);
        return encrypter.encrypt(text);
    }
}

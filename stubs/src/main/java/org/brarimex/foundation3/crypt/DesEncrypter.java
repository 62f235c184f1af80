// Stand-in for the maker's foundation3 crypt library: DES (javax.crypto) over UTF-8 text, the
// cipher text written as Base64.
package org.brarimex.foundation3.crypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;

public class DesEncrypter implements Encrypter {

    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    private final SecretKey _key;

    public DesEncrypter(SecretKey key) {
        _key = key;
    }

    @Override
    public String encrypt(String text) throws EncryptionException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, _key);
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new EncryptionException("Encryption failed.", e);
        }
    }

    @Override
    public String decrypt(String text) throws EncryptionException {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, _key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new EncryptionException("Decryption failed.", e);
        }
    }
}

// Stand-in for the maker's foundation3 crypt library: encrypts text to Base64 and back.
package org.brarimex.foundation3.crypt;

public interface Encrypter {

    String encrypt(String text) throws EncryptionException;

    String decrypt(String text) throws EncryptionException;
}

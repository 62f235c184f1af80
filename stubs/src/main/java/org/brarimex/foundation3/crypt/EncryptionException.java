// Stand-in for the maker's foundation3 crypt library: a failed encryption or decryption.
package org.brarimex.foundation3.crypt;

public class EncryptionException extends Exception {

    private static final long serialVersionUID = 1L;

    public EncryptionException(String message, Throwable cause) {
        super(message, cause);
    }
}

// Stand-in for the maker's tm3 analyzer library: an analysis could not be set up (for example a TM
// could not be opened).
package org.brarimex.tm3.analyzer;

public class InitializeException extends Exception {

    private static final long serialVersionUID = 1L;

    public InitializeException(String message, Throwable cause) {
        super(message, cause);
    }
}

// Stand-in for the maker's foundation3 progress library: thrown when the user stops a long job
// (a monitor reports it aborted).
package org.brarimex.foundation3.core.progress;

public class UserAbortException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public UserAbortException() {
        super("Aborted by the user.");
    }
}

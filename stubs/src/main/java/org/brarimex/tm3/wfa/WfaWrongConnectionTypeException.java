// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): WfaWrongConnectionTypeException.
package org.brarimex.tm3.wfa;

public class WfaWrongConnectionTypeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WfaWrongConnectionTypeException(String message) {
        super(message);
    }

    public WfaWrongConnectionTypeException(String message, Throwable cause) {
        super(message, cause);
    }

    public WfaWrongConnectionTypeException(Throwable cause) {
        super(cause);
    }
}

/*
 * Signals an index usage error. Each constructor passes its arguments unchanged to
 * ViewableException, so a caller can combine a message, a cause and a viewable flag as needed.
 */
package org.brarimex.editor.index.services;

import org.brarimex.editor.commons.services.ViewableException;

/**
 * Index exception to indicate that index usage error
 * 
 */
@SuppressWarnings({ "PMD.SingularField", "PMD.AvoidFieldNameMatchingMethodName" })
public class PlainIndexException extends ViewableException {

    // Fixed serialization version. Changing it stops earlier serialized forms of this exception
    // from being read back through Java serialization.
    private static final long serialVersionUID = -4013341451749064383L;

    public PlainIndexException() {
        super();
    }

    public PlainIndexException(boolean viewable) {
        super(viewable);
    }

    public PlainIndexException(Throwable e) {
        super(e);
    }

    // When the argument's static type is ViewableException, Java picks this overload over the
    // Throwable one because it is more specific.
    public PlainIndexException(ViewableException e) {
        super(e);
    }

    public PlainIndexException(String message) {
        super(message);
    }

    public PlainIndexException(String message, boolean viewable) {
        super(message, viewable);
    }

    public PlainIndexException(String message, Throwable cause) {
        super(message, cause);
    }

    public PlainIndexException(String message, Throwable cause, boolean viewable) {
        super(message, cause, viewable);
    }

    public PlainIndexException(Throwable e, boolean viewable) {
        super(e, viewable);
    }
}

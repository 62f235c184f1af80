/*
 * Exception for user data manager failures, built on ViewableException. Each constructor passes
 * its arguments unchanged to the matching superclass constructor, so message, cause and the
 * viewable flag behave as ViewableException defines them.
 */
package org.brarimex.editor.context.services;

import org.brarimex.editor.commons.services.ViewableException;

public class UserDataManagerException extends ViewableException
{

    /**
     * Fixed serialization version, keeping serialized instances compatible.
     */
    private static final long serialVersionUID = -3918932042956472271L;

    public UserDataManagerException()
    {
        super();
    }

    public UserDataManagerException(boolean viewable)
    {
        super(viewable);
    }

    public UserDataManagerException(String message)
    {
        super(message);
    }

    public UserDataManagerException(String message, boolean viewable)
    {
        super(message, viewable);
    }

    public UserDataManagerException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public UserDataManagerException(String message, Throwable cause, boolean viewable)
    {
        super(message, cause, viewable);
    }

    public UserDataManagerException(Throwable cause)
    {
        super(cause);
    }

    public UserDataManagerException(Throwable cause, boolean viewable)
    {
        super(cause, viewable);
    }

    /**
     * Java picks this overload over the Throwable one when the argument's static type is
     * ViewableException.
     */
    public UserDataManagerException(ViewableException cause)
    {
        super(cause);
    }
}

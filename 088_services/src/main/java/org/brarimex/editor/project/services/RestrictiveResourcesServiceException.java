/*
 * Unchecked exception carrying only a message, so callers need not declare or catch it.
 */
package org.brarimex.editor.project.services;

public class RestrictiveResourcesServiceException extends RuntimeException
{
    private static final long serialVersionUID = 1555884413883019569L;

    public RestrictiveResourcesServiceException( String s )
    {
        super( s );
    }
}

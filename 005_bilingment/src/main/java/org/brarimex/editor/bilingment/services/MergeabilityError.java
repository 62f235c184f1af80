package org.brarimex.editor.bilingment.services;

/**
 * One reason why documents cannot be merged, in words the user can read.
 */
public class MergeabilityError
{
    private final String _message;

    public MergeabilityError(String message)
    {
        _message = message;
    }

    @Override
    public String toString()
    {
        // toString returns the message as it is; the class has no other accessor.
        return _message;
    }
}

package org.brarimex.editor.webserver.services;

/**
 * Title and dialog type for showing an InternalServerException to the user.
 */
public interface InternalServerExceptionAdditionalData {

    Object getDialogType();

    /**
     * The dialog title; the message comes from the exception itself.
     */
    String getErrorTitle();
}

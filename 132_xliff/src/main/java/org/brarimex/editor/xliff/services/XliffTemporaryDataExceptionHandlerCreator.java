/*
 * Factory contract that returns a new XliffTemporaryDataExceptionHandler.
 */
package org.brarimex.editor.xliff.services;

public interface XliffTemporaryDataExceptionHandlerCreator {

    XliffTemporaryDataExceptionHandler create();
}

/*
 * Contract that turns a TemporaryDataException into a message to show.
 */
package org.brarimex.editor.xliff.services;

import org.brarimex.foundation3.xliff.TemporaryDataException;

public interface XliffTemporaryDataExceptionHandler {

    String prepareMessageToShow(TemporaryDataException ex);
}

/*
 * Builds a Word document file from an XliffDocumentHolder; the flag forces MS controls uneditable.
 */
package org.brarimex.editor.preview.services;

import java.io.File;

import org.brarimex.editor.xliff.services.XliffDocumentHolder;

public interface MsPreviewService {

    public File createWordDocument(XliffDocumentHolder xliffDocument,
            boolean forceUneditableMsControls) throws PreviewException;

}

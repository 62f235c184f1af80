/*
 * Creates the WordDocumentPreviewer instances used by the Word preview service.
 */
package org.brarimex.editor.preview.ms;

import org.brarimex.filters3.msoffice.preview.WordDocumentPreviewer;

public interface WordDocumentPreviewerFactory {

	WordDocumentPreviewer createPreviewer();
}

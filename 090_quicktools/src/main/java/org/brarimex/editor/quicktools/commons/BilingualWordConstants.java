/*
 * Lists the file extensions accepted for bilingual Word files, together with their display labels,
 * in two parallel arrays.
 */
package org.brarimex.editor.quicktools.commons;

import org.brarimex.editor.bilingualexport.services.BilingualReviewExtensionType;

public class BilingualWordConstants {

    public static final String[] SUPPORTED_EXTENSIONS = {
            BilingualReviewExtensionType.DOC.getExtension(),
            BilingualReviewExtensionType.DOCX.getExtension(),
            BilingualReviewExtensionType.RTF.getExtension()
    };

    /**
     * Each label pairs with the extension at the same index, so both arrays must keep the same
     * order and length.
     */
    public static final String[] SUPPORTED_EXTENSIONS_DESCRIPTION = {
            "MS Word Document (*.doc)",
            "MS Word 2007 Document (*.docx)",
            "Rich Text Format (*.rtf)"
    };

    private BilingualWordConstants() {
        // Throwing here also blocks creation through reflection.
        throw new IllegalStateException("Utility class");
    }
}

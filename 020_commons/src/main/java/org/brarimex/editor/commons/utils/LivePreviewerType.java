package org.brarimex.editor.commons.utils;

/**
 * Where a live preview is shown: none, an HTML file, a PDF file or a page of an external server.
 */
public enum LivePreviewerType {

    /**
     * The viewer of LivePreviewType.NOT_SUPPORTED and the other datatype-less previews.
     */
    NONE,
    HTML_FILE_VIEWER,
    PDF_FILE_VIEWER,
    EXTERNAL_SERVER;
}

/*
 * Holds the string ids of preview commands and controllers as constants; the private constructor
 * blocks instantiation.
 */
package org.brarimex.editor.preview.services;

public class PreviewCommandIds {

    public static final String DEFAULT_HTML_CONTROLLER =
            "defaultHtmlController";

    public static final String HTML_PREVIEW_ACTION = "htmlPreview";

    public static final String IN_DESIGN_PDF_PREVIEW_ACTION =
            "inDesignPdfPreview";

    /**
     * Each of the five live preview action ids starts with openLive, one per
     * LiveHtmlPreviewService format.
     */
    public static final String LIVE_EXCEL_HTML_PREVIEW_ACTION =
            "openLiveExcelHtmlPreview";

    public static final String LIVE_HTML_WORD_ACTION =
            "openLiveWordHtmlPreview";

    public static final String LIVE_JSON_HTML_PREVIEW_ACTION =
            "openLiveJsonHtmlPreview";

    public static final String LIVE_MARKDOWN_HTML_PREVIEW_ACTION =
            "openLiveMarkdownHtmlPreview";

    public static final String LIVE_POWER_POINT_HTML_PREVIEW_ACTION =
            "openLivePowerPointHtmlPreview";

    public static final String OFFICE_PDF_PREVIEW_ACTION = "officePdfPreview";

    public static final String SDL_PREVIEW_ACTION = "sdlPreview";

    /**
     * Private, so the class serves only as a constant holder and cannot be instantiated.
     */
    private PreviewCommandIds() {
    }

}

/*
 * Maps a document's filter datatype to the kind of live preview it gets and to the viewer that
 * shows it. Each constant pairs a datatype with a viewer. A static index, built from those pairs
 * when the class loads, turns a datatype back into its constant and falls back to NOT_SUPPORTED.
 */
package org.brarimex.editor.commons.utils;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.constants.FilterDatatypeConstants;

/**
 * The live preview a document supports, found from its filter datatype (OPP and static context
 * previews come from URLs in the document instead), with the viewer that shows it.
 */
public enum LivePreviewType {

    /**
     * This constant has no datatype, so the index never returns it; it is reached only as the
     * fallback.
     */
    NOT_SUPPORTED(null, LivePreviewerType.NONE),
    WORD(FilterDatatypeConstants.MS_WORD, LivePreviewerType.HTML_FILE_VIEWER),
    POWER_POINT(FilterDatatypeConstants.MS_POWER_POINT, LivePreviewerType.HTML_FILE_VIEWER),
    EXCEL(FilterDatatypeConstants.MS_EXCEL, LivePreviewerType.HTML_FILE_VIEWER),
    MARKDOWN(FilterDatatypeConstants.MARKDOWN, LivePreviewerType.HTML_FILE_VIEWER),
    JSON(FilterDatatypeConstants.JSON, LivePreviewerType.HTML_FILE_VIEWER),
    INDESIGN_IDML(FilterDatatypeConstants.IDML, LivePreviewerType.PDF_FILE_VIEWER),
    INDESIGN_INX(FilterDatatypeConstants.INX, LivePreviewerType.PDF_FILE_VIEWER),
    /**
     * OPP and STATIC_CONTEXT have no datatype, so getPreviewTypeForDataType never yields them;
     * they are reached only by naming them directly.
     */
    OPP(null, LivePreviewerType.EXTERNAL_SERVER),
    STATIC_CONTEXT(null, LivePreviewerType.EXTERNAL_SERVER);

    private static final Map<String, LivePreviewType> BY_DATA_TYPE = new HashMap<>();

    static {
        // Constants without a datatype are skipped. If two constants shared a datatype, the one
        // declared later would replace the earlier one in the map.
        for (LivePreviewType value : values()) {
            if (value.getDataType() != null) {
                BY_DATA_TYPE.put(value.getDataType(), value);
            }
        }
    }

    /**
     * Unknown or null datatypes give NOT_SUPPORTED.
     */
    public static LivePreviewType getPreviewTypeForDataType(String dataType) {
        // No null key is ever stored, so a null datatype misses just as an unknown one does. For
        // example, MARKDOWN's datatype gives MARKDOWN, shown with HTML_FILE_VIEWER.
        LivePreviewType previewType = BY_DATA_TYPE.get(dataType);
        return previewType == null ? NOT_SUPPORTED : previewType;
    }

    private final String _dataType;

    private final LivePreviewerType _livePreviewerType;

    LivePreviewType(String dataType, LivePreviewerType livePreviewerType) {
        _dataType = dataType;
        _livePreviewerType = livePreviewerType;
    }

    public String getDataType() {
        return _dataType;
    }

    public LivePreviewerType getLivePreviewerType() {
        return _livePreviewerType;
    }
}

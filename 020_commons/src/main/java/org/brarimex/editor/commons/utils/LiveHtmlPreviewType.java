/*
 * Maps a filter data type string to the kind of live HTML preview it has, falling back to
 * NOT_SUPPORTED when no constant matches.
 */
package org.brarimex.editor.commons.utils;

import java.util.HashMap;
import java.util.Map;

public enum LiveHtmlPreviewType {

    NOT_SUPPORTED(""),
    POWER_POINT("x-ms-powerpoint"),
    WORD("x-ms-word");

    private static final Map<String, LiveHtmlPreviewType> map = new HashMap<String, LiveHtmlPreviewType>();

    static {
        // Filled once when the enum class loads, keyed by each constant's data type string.
        for (LiveHtmlPreviewType value : LiveHtmlPreviewType.values()) {
            map.put(value.getDataType(), value);
        }
    }

    public static LiveHtmlPreviewType getPreviewDataType(String filterDatatype) {
        LiveHtmlPreviewType previewType = map.get(filterDatatype);
        // Any unmatched type, including null, returns NOT_SUPPORTED instead of null.
        return previewType == null ? NOT_SUPPORTED : previewType;
    }

    private final String _dataType;

    LiveHtmlPreviewType(String dataType) {
        this._dataType = dataType;
    }

    public String getDataType() {
        return _dataType;
    }

}

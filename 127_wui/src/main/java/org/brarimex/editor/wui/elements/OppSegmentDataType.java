/*
 * The kinds of segment data an OPPElement holds: the active segment or the translated segments.
 */
package org.brarimex.editor.wui.elements;

public enum OppSegmentDataType {
    ACTIVE_SEGMENT, TRANSLATED_SEGMENTS
}

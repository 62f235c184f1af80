/*
 * Names the two kinds of segment data a preview holds: the active segment and translated segments.
 */
package org.brarimex.editor.xliff.opp;

public enum OppSegmentDataType {

  ACTIVE_SEGMENT, TRANSLATED_SEGMENTS;

}

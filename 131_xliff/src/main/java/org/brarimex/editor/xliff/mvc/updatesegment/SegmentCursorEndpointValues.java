/*
 * Enumerates two cursor endpoint values, STARTING and ENDING.
 */
package org.brarimex.editor.xliff.mvc.updatesegment;

public enum SegmentCursorEndpointValues {

        STARTING, ENDING;
}

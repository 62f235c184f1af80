/*
 * Tells which side of a segment a value refers to.
 */
package org.brarimex.editor.xliff.actions;

public enum SegmentPart {
    SOURCE, TARGET
}

/*
 * Parameter type for the single-file add action; it adds no fields.
 */
package org.brarimex.editor.quicktools.files.segmentchanges;

public class QtSegmentChangesAddFileParameter extends AbstractSegmentChangesAddFilesParameter {

}

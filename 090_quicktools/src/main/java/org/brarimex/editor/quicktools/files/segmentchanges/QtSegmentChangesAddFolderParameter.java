package org.brarimex.editor.quicktools.files.segmentchanges;

/**
 * Provides file paths for processed directory and its
 * subdirectories to add into card's grid.
 */
public class QtSegmentChangesAddFolderParameter extends AbstractSegmentChangesAddFilesParameter {

}

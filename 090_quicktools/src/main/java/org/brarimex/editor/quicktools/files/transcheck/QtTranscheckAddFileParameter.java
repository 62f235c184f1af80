package org.brarimex.editor.quicktools.files.transcheck;

/**
 * Provides file paths for xliff (or txlf) files to add into
 * card's grid.
 */
public class QtTranscheckAddFileParameter extends AbstractTranscheckAddFilesParameter {

}

/*
 * Concrete parameter for the single-file cleanup add action, adding nothing to its base.
 */
package org.brarimex.editor.quicktools.files.cleanup;

public class QtCleanupAddFileParameter extends AbstractCleanupAddFilesParameter {

}

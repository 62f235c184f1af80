/*
 * Parameter type for adding files; adds nothing to its base.
 */
package org.brarimex.editor.quicktools.files.bilingualexport;

public class QtBilingualExportAddFileParameter extends AbstractBilingualExportAddFilesParameter {

}

/*
 * Parameter type for adding a folder; adds nothing to its base.
 */
package org.brarimex.editor.quicktools.files.bilingualexport;

public class QtBilingualExportAddFolderParameter extends AbstractBilingualExportAddFilesParameter {

}

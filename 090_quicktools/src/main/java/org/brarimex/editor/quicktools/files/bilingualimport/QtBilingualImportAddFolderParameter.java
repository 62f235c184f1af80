/*
 * Declares nothing of its own beyond extending the shared add-files parameter.
 */
package org.brarimex.editor.quicktools.files.bilingualimport;

public class QtBilingualImportAddFolderParameter extends
		AbstractBilingualImportAddFilesParameter {

}

/*
 * Parameter type named by the folder action's getParameterClass; it adds nothing.
 */
package org.brarimex.editor.quicktools.files.bilingualimport;

public class QtBilingualImportAddFolderActionParameter extends AbstractBilingualImportAddFilesParameter {

}

/*
 * Parameter type named by the single-file action's getParameterClass; it adds nothing.
 */
package org.brarimex.editor.quicktools.files.bilingualimport;

public class QtBilingualImportAddFileActionParameter extends AbstractBilingualImportAddFilesParameter {

}

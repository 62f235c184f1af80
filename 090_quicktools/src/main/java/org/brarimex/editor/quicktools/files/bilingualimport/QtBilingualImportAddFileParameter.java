/*
 * Adds no members; only its type sets it apart from the inherited parameter.
 */
package org.brarimex.editor.quicktools.files.bilingualimport;

public class QtBilingualImportAddFileParameter extends
		AbstractBilingualImportAddFilesParameter {

}

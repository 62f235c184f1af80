/*
 * Parameter type for the original-file folder action; it adds nothing to the shared base
 * parameter.
 */
package org.brarimex.editor.quicktools.files.populateuniques;

public class QtPopulateUniquesAddOriginalTxlfFolderActionParameter extends AbstractPopulateUniquesAddFilesParameter {

}

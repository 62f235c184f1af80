/*
 * Parameter type for adding original files; it adds nothing to its base.
 */
package org.brarimex.editor.quicktools.files.populateuniques;

public class QtPopulateUniquesAddOriginalFilesActionParameter extends AbstractPopulateUniquesAddFilesParameter {

}

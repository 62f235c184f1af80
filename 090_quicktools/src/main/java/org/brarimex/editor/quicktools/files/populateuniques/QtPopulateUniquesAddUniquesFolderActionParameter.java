/*
 * Parameter type for the uniques folder action; it adds nothing to the shared base parameter.
 */
package org.brarimex.editor.quicktools.files.populateuniques;

public class QtPopulateUniquesAddUniquesFolderActionParameter extends AbstractPopulateUniquesAddFilesParameter {

}

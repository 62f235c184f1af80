/*
 * Parameter type for the individual uniques-file action, with nothing beyond the shared base
 * parameter.
 */
package org.brarimex.editor.quicktools.files.populateuniques;

public class QtPopulateUniquesAddUniqueFilesActionParameter extends AbstractPopulateUniquesAddFilesParameter {
}

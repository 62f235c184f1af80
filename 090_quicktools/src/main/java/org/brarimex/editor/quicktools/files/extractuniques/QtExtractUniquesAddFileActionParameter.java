/*
 * Parameter type for the add-files action; adds nothing to its base.
 */
package org.brarimex.editor.quicktools.files.extractuniques;

public class QtExtractUniquesAddFileActionParameter extends AbstractExtractUniquesAddFilesParameter {

}

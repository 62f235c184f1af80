/*
 * Parameter type for the add-folder action, whose first path names the folder.
 */
package org.brarimex.editor.quicktools.files.extractuniques;

public class QtExtractUniquesAddFolderActionParameter extends AbstractExtractUniquesAddFilesParameter {

}

/*
 * Parameter of the add-folder action; it adds nothing to the inherited file-paths parameter.
 */
package org.brarimex.editor.quicktools.files.transcheck;

public class QtTranscheckAddFolderParameter extends AbstractTranscheckAddFilesParameter {
}

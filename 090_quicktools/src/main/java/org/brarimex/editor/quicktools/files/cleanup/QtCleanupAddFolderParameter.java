/*
 * Parameter type for the add-folder cleanup action; it adds nothing to its base.
 */
package org.brarimex.editor.quicktools.files.cleanup;

public class QtCleanupAddFolderParameter extends
        AbstractCleanupAddFilesParameter {

}

package org.brarimex.editor.quicktools.files.advanced;

/*-------------------------------------
 * QT_ADVANCED_ADD_FOLDER COMMAND_ID
 *-------------------------------------*/
public class QtAdvancedAddFolderActionParameter extends QtAdvancedAddFilesActionParameter {
}

package org.brarimex.editor.quicktools.files.advanced;

/*-------------------------------------
 * QT_ADVANCED_ADD_FILES COMMAND_ID
 *-------------------------------------*/
public class QtAdvancedAddFilesActionParameter extends AbstractAdvancedAddFilesParameter {
}

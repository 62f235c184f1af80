/*
 * Empty subclass of the single-file dialog parameter that adds no fields of its own.
 */
package org.brarimex.editor.project.desktop.actions;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class SelectExportNotesProjectDirParameter extends AbstractSingleFileDialogActionParam {

}

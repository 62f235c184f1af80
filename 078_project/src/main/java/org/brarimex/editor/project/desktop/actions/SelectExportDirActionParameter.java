/*
 * Adds nothing to its base; gives the export directory action a distinct parameter type.
 */
package org.brarimex.editor.project.desktop.actions;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class SelectExportDirActionParameter extends AbstractSingleFileDialogActionParam {

}

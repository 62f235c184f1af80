/*
 * Adds nothing to the base parameter; both SelectNewTmDirectory and SelectExportedTmFile name it
 * as their parameter class.
 */
package org.brarimex.editor.tm.desktop.actions;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class SelectNewTmDirectoryParameter extends AbstractSingleFileDialogActionParam {
}

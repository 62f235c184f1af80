/*
 * Parameter type that extends AbstractSingleFileDialogActionParam and adds no members.
 */
package org.brarimex.editor.project.desktop.actions;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class SelectTranscheckProjectDirActionParameter extends AbstractSingleFileDialogActionParam {

}

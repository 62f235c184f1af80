/*
 * Adds nothing to its base; serves as the parameter type for directory-selection actions that
 * return it.
 */
package org.brarimex.editor.project.desktop.actions;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class SelectExportSegmentChangesDirParameter extends AbstractSingleFileDialogActionParam {

}

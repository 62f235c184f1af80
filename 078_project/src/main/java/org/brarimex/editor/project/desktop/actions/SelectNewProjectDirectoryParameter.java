/*
 * Adds nothing to its base; gives the new-project directory action a distinct parameter type.
 */
package org.brarimex.editor.project.desktop.actions;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class SelectNewProjectDirectoryParameter extends AbstractSingleFileDialogActionParam {
}

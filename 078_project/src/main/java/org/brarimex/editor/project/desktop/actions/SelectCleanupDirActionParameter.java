/*
 * Adds nothing to its base; gives the cleanup directory action a distinct parameter type.
 */
package org.brarimex.editor.project.desktop.actions;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class SelectCleanupDirActionParameter extends AbstractSingleFileDialogActionParam {
}

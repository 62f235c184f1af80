/*
 * Adds no fields to the inherited single-file dialog parameter.
 */
package org.brarimex.editor.glossary.desktop.actions;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class SelectNewGlossaryDirectoryParameter extends AbstractSingleFileDialogActionParam {
}

/*
 * Marker parameter type for SelectPreviousProjectDirectoryAction, named by its getParameterClass;
 * it adds no members.
 */
package org.brarimex.editor.project.desktop.actions;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class SelectPrevuiosProjectDirectoryActionParameter extends AbstractSingleFileDialogActionParam {

}

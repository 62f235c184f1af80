/*
 * Parameter type for SelectSdlppxFilePathAction, named by its getParameterClass; it adds no
 * members.
 */
package org.brarimex.editor.project.desktop.actions;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class SelectSdlppxFilePathActionParameter
extends AbstractSingleFileDialogActionParam {

}

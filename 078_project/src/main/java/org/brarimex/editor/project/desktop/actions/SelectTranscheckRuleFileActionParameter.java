/*
 * Parameter type for SelectTranscheckRuleFileAction, named by its getParameterClass; it adds no
 * members.
 */
package org.brarimex.editor.project.desktop.actions;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class SelectTranscheckRuleFileActionParameter extends AbstractSingleFileDialogActionParam {

}

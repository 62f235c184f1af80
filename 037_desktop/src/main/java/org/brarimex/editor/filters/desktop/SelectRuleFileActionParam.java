/*
 * Parameter type for the rule file selection action, adding nothing to its base.
 */
package org.brarimex.editor.filters.desktop;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class SelectRuleFileActionParam extends AbstractSingleFileDialogActionParam {

}

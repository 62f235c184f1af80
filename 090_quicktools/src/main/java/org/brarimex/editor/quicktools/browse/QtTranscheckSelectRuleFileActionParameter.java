/*
 * Empty parameter type that gives the transcheck rule file action its own class.
 */
package org.brarimex.editor.quicktools.browse;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class QtTranscheckSelectRuleFileActionParameter extends AbstractSingleFileDialogActionParam {

}

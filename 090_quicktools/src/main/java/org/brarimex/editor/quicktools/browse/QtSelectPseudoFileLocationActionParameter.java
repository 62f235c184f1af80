/*
 * Empty parameter type that gives the pseudotranslate directory action its own class.
 */
package org.brarimex.editor.quicktools.browse;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class QtSelectPseudoFileLocationActionParameter extends AbstractSingleFileDialogActionParam {

}

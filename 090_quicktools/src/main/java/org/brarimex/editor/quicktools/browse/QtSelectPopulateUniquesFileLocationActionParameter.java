/*
 * Empty parameter type that gives the populate-uniques location action its own class.
 */
package org.brarimex.editor.quicktools.browse;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class QtSelectPopulateUniquesFileLocationActionParameter extends AbstractSingleFileDialogActionParam {

}

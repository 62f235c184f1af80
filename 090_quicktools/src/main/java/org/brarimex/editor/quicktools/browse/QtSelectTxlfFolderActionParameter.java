/*
 * Adds no members of its own; the TXLF folder action returns this as its parameter type.
 */
package org.brarimex.editor.quicktools.browse;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class QtSelectTxlfFolderActionParameter extends AbstractSingleFileDialogActionParam {
}

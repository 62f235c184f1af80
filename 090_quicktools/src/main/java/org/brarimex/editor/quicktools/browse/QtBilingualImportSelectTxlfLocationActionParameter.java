/*
 * Parameter type for the bilingual import TXLF location action; it adds nothing to the single-file
 * dialog parameter base.
 */
package org.brarimex.editor.quicktools.browse;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class QtBilingualImportSelectTxlfLocationActionParameter extends AbstractSingleFileDialogActionParam {
    // Empty
}

/*
 * Empty parameter type that gives the extract-uniques report location action its own class.
 */
package org.brarimex.editor.quicktools.browse;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class QtSelectExtractUniquesReportLocationActionParameter extends AbstractSingleFileDialogActionParam {

}

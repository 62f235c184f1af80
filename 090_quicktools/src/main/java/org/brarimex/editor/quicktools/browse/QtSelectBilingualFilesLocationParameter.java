/*
 * Empty parameter type that gives the bilingual files folder action its own class.
 */
package org.brarimex.editor.quicktools.browse;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class QtSelectBilingualFilesLocationParameter extends AbstractSingleFileDialogActionParam {

}

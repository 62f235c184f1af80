/*
 * Empty parameter type that gives the translated-file location action its own class.
 */
package org.brarimex.editor.quicktools.browse;

import org.brarimex.editor.nativedialogs.commons.AbstractSingleFileDialogActionParam;

public class QtSelectTranslatedFileLocationActionParameter extends AbstractSingleFileDialogActionParam {

}

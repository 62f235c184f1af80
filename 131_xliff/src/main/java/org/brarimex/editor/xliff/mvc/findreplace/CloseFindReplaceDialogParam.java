/*
 * Parameter type with no fields of its own, named by
 * CloseFindReplaceDialogController.getParameterClass.
 */
package org.brarimex.editor.xliff.mvc.findreplace;

import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;

public class CloseFindReplaceDialogParam extends AbstractXliffControllerParameters {

}

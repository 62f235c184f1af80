/*
 * Parameter type returned by CloseSpellcheckDialogController.getParameterClass; it adds nothing to
 * its base class.
 */
package org.brarimex.editor.xliff.mvc.spellcheck;

import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;

public class CloseSpellcheckDialogParam extends AbstractXliffControllerParameters {

}

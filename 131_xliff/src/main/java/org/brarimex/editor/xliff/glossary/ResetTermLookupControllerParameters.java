/*
 * Request parameters for resetting the term lookup; the class adds no fields.
 */
package org.brarimex.editor.xliff.glossary;

import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;

public class ResetTermLookupControllerParameters extends AbstractXliffControllerParameters {
}

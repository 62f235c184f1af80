/*
 * Carries a refresh request for RefreshDocumentController and adds nothing to the base parameters.
 */
package org.brarimex.editor.xliff.mvc;

import org.brarimex.editor.xliff.commons.mvc.AbstractXliffControllerParameters;

public class RefreshDocumentParameter extends AbstractXliffControllerParameters {
    public RefreshDocumentParameter() {
        super();
    }
}

/*
 * Error message holder type for the transformer services; both constructors pass their arguments
 * unchanged to ErrorMessageHolder and add no state.
 */
package org.brarimex.editor.preferences.services;

import org.brarimex.editor.commons.error.ErrorMessageHolder;

public class TransformerErrorMessageHolder extends ErrorMessageHolder {

    public TransformerErrorMessageHolder(String errorMessage) {
        super(errorMessage);
    }

    public TransformerErrorMessageHolder(String errorMessage, String causerSignature) {
        super(errorMessage, causerSignature);
    }

}

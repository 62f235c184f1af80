/*
 * Error entry for blacklist services that passes the message and causer signature unchanged to
 * ErrorMessageHolder; BlacklistServiceResult collects these.
 */
package org.brarimex.editor.blacklist.services;

import org.brarimex.editor.commons.error.ErrorMessageHolder;

public class BlacklistServiceErrorHolder extends ErrorMessageHolder {

    public BlacklistServiceErrorHolder(String errorMessage, String causerSignature) {
        super(errorMessage, causerSignature);
    }

}

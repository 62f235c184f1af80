/*
 * ErrorMessageHolder subtype for TM service errors that passes its message and causer signature
 * unchanged to the parent. TmServiceResult collects these in its per-TM error list.
 */
package org.brarimex.editor.tm.services;

import org.brarimex.editor.commons.error.ErrorMessageHolder;

public class TmServiceErrorHolder extends ErrorMessageHolder {

    public TmServiceErrorHolder(String message, String causerSignature) {
        super(message, causerSignature);
    }

}

package org.brarimex.editor.tm.services.impl;

import org.brarimex.editor.tm.services.TmServiceErrorHolder;

/**
 * Pairs a user-visible error holder with the TM (or MT engine) it concerns and the action to take
 * in response.
 */
public class TmServiceErrorInternal {

    private final TmServiceErrorActionType _action;

    private final String _tmId;

    private final TmServiceErrorHolder _tmServiceErrorHolder;

    /**
     * The holder is built once here, so every call to getTmServiceErrorHolder returns the same
     * instance.
     */
    public TmServiceErrorInternal(TmServiceErrorActionType action, String tmId, String message,
            String causerSignature) {
        _action = action;
        _tmId = tmId;
        _tmServiceErrorHolder = new TmServiceErrorHolder(message, causerSignature);
    }

    public TmServiceErrorActionType getAction() {
        return _action;
    }

    public String getTmId() {
        return _tmId;
    }

    /**
     * Reads through the holder; this class keeps no message of its own.
     */
    public String getErrorMessage() {
        return _tmServiceErrorHolder.getErrorMessage();
    }

    public TmServiceErrorHolder getTmServiceErrorHolder() {
        return _tmServiceErrorHolder;
    }

}

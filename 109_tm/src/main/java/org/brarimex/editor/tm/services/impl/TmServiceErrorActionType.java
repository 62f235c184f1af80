package org.brarimex.editor.tm.services.impl;

/**
 * Actions to take when a TM service error occurs.
 */
public enum TmServiceErrorActionType {

    /**
     * Renaming a constant changes what name() returns and what valueOf() accepts for it.
     */
    CONTINUE,
    DISCONNECT,
    RECONNECT,
    RECREATE_REPOSTORY;

}

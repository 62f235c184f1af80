package org.brarimex.editor.actions.services.sequence;

import org.brarimex.editor.actions.services.IWuiContext;

public interface SequencerEventHandler {

    /**
     * This constant is used to notify that a given commandId is not supported.
     */
    final String UNSUPPORTED_COMMAND_ID = "Unsupported caller commandId: %s";

    /**
     * Handles an event raised by the command with the given id.
     *
     * @param callerCommandId the id of the calling command
     * @param wui the context of the current request
     * @param parameter the event parameter
     */
    public void event(String callerCommandId, IWuiContext wui, EventParameter parameter);

    /**
     * Returns whether the sequence has finished.
     */
    public boolean isFinished();

}

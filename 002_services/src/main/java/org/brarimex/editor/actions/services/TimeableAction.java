/*
 * Declares an action with a command id, a long execution period that may throw
 * ActionServiceException, and a flag-selected parameter.
 */
package org.brarimex.editor.actions.services;

import org.brarimex.editor.webserver.services.ActionServiceException;

public interface TimeableAction {
    String getActionCommandId();
    long provideExecutionPeriod() throws ActionServiceException;
    Object provideParam(boolean isPrevious);
}

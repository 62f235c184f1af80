package org.brarimex.editor.actions.commons;

/**
 * Supplies executors by type and the afterward executor.
 */
public interface ActionExecutorFactory {

    /**
     * Getter for AfterwardActionExecutor
     */
    AfterwardActionExecutor getAfterwardActionExecutor();

    /**
     * Getter for ActionExecutor
     */
    ActionExecutor getExecutor(ActionExecutorType actionExecutorType);
}

/*
 * Supplies the ActionExecutorFactory from which action executors are obtained.
 */
package org.brarimex.editor.actions.commons;

public interface ActionExecutorFactoryProducer {

    /**
     * Getter for ActionExecutorFactory.
     */
    ActionExecutorFactory getFactory();
}

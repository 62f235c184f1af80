/*
 * Key passed to ActionExecutorFactory.getExecutor to pick an executor.
 */
package org.brarimex.editor.actions.commons;

public enum ActionExecutorType {
    IMMEDIATE,
    QUEUED
}

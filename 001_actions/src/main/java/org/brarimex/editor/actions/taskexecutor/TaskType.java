/*
 * Tells the transporter whether to run a task or only watch it.
 */
package org.brarimex.editor.actions.taskexecutor;

public enum TaskType
{
    ALREADY_EXECUTING, RUNNABLE
}

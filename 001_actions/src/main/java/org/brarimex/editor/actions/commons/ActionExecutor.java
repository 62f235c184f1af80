/*
 * Runs a task while reporting its progress to a status notifier.
 */
package org.brarimex.editor.actions.commons;

import org.brarimex.editor.commons.process.ProcessStatusNotifier;

public interface ActionExecutor {

    void execute(Runnable runnable, ProcessStatusNotifier statusNotifier);

}

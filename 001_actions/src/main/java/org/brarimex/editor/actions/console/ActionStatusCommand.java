/*
 * Adds a console command that prints one status row: the active count of each observed thread
 * pool, followed by the waiting-queue size of the queued action executor. Both values are read
 * when the command runs, from the shared Executors instance and from a freshly built factory
 * producer, so the row is a snapshot rather than a live view.
 */
package org.brarimex.editor.actions.console;

import java.util.Collection;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;
import org.brarimex.editor.actions.commons.ActionExecutorFactoryProducer;
import org.brarimex.editor.actions.commons.ActionExecutorType;
import org.brarimex.editor.actions.commons.DefaultActionExecutorFactoryProducer;
import org.brarimex.editor.actions.taskexecutor.QueuedActionExecutor;
import org.brarimex.editor.concurrent.ObservedPool;
import org.brarimex.editor.thread.Executors;

public class ActionStatusCommand implements CommandProvider {

    private static final String RUNNING_ACTIONS_ACTIONS_IN_QUEUE = "\trunning actions\t\tactions in queue%n";

    /**
     * Equinox treats public methods whose names start with an underscore and that take a
     * CommandInterpreter as console commands, so this one runs as actionstatus. The cast assumes
     * the QUEUED executor is a QueuedActionExecutor; any other type throws ClassCastException.
     */
    public void _actionstatus(CommandInterpreter interpreter) {
        ActionExecutorFactoryProducer actionExetutorFactoryProducer = new DefaultActionExecutorFactoryProducer();
        QueuedActionExecutor executor = (QueuedActionExecutor) actionExetutorFactoryProducer.getFactory().getExecutor(ActionExecutorType.QUEUED);

        StringBuilder poolInfo = new StringBuilder();

        poolInfo.append(String.format(RUNNING_ACTIONS_ACTIONS_IN_QUEUE));
        Collection<ObservedPool> pools = Executors.getInstance().getObservedThreadPools();
        for (ObservedPool pool : pools) {
            poolInfo.append(String.format("\t\t%s", pool.getActiveCount()));
        }
        poolInfo.append(String.format("\t\t\t%s%n", executor.getWaitingQueueSize()));

        interpreter.println(poolInfo.toString());
    }

    public String getHelp() {
        StringBuilder message = new StringBuilder();

        message.append("---Action status---%n");
        message.append("\tactionstatus - displays number of running actions and number of actions in the queue%n");

        return String.format(message.toString());
    }
}

/*
 * Extends the monitor with recording executed commands and pushing commands onto the redo stack.
 */
package org.brarimex.editor.xliff.command;

public interface CommandManagerExecutor extends CommandManagerMonitor {
	void addCommandToRedoStack(UCommand command, CommandManagerContext ctx);

	void executedCommand(UCommand command, CommandManagerContext ctx)
			throws CommandManagerException;
}

/*
 * Extends the monitor with undo and redo. Each takes a command context plus an IWuiContext and
 * returns a result carrying undo and redo levels.
 */
package org.brarimex.editor.xliff.command;

import org.brarimex.editor.actions.services.IWuiContext;

public interface CommandManagerRestorer extends CommandManagerMonitor {
	UCommandResult redo(CommandManagerContext ctx, IWuiContext wuiContext)
			throws CommandManagerException;

	UCommandResult undo(CommandManagerContext ctx, IWuiContext wuiContext)
			throws CommandManagerException;
}

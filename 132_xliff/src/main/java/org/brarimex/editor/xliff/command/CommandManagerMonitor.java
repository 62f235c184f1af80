/*
 * Creates contexts and reports how many undo and redo levels a given context has.
 */
package org.brarimex.editor.xliff.command;

public interface CommandManagerMonitor {
	CommandManagerContext createContext();

	int getRedoLevels(CommandManagerContext ctx)
			throws CommandManagerException;

	int getUndoLevels(CommandManagerContext ctx)
			throws CommandManagerException;
}

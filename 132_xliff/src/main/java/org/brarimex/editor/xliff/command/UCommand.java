/*
 * A command only has to report its kind, one of UCommandType.
 */
package org.brarimex.editor.xliff.command;

public interface UCommand {
	UCommandType getCommandType();
}

/*
 * Carries no data; its only behaviour is reporting the RECALCULATE_FILE command type.
 */
package org.brarimex.editor.xliff.actions;

import org.brarimex.editor.xliff.command.UCommand;
import org.brarimex.editor.xliff.command.UCommandType;

public class UCommandRecalculateFile implements UCommand {
  @Override
  public UCommandType getCommandType() {
    return UCommandType.RECALCULATE_FILE;
  }
}

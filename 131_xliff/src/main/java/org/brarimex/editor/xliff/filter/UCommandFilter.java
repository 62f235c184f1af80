/*
 * A command object whose only role is to report the TABLE_FILTER command type.
 */
package org.brarimex.editor.xliff.filter;

import org.brarimex.editor.xliff.command.UCommand;
import org.brarimex.editor.xliff.command.UCommandType;

public class UCommandFilter implements UCommand {

    @Override
    public UCommandType getCommandType() {
        return UCommandType.TABLE_FILTER;
    }
}

/*
 * Equinox console commands getLoggingLevel and setLoggingLevel, taken from the underscore-prefixed
 * method names. They read or set a Log4j2 logger level by name through LoggerLevelChanger.
 */
package org.brarimex.editor.log.jmx;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;

public class DynamicLoggerCommand implements CommandProvider {

    public void _getLoggingLevel(CommandInterpreter ci) {
        String className = ci.nextArgument();

        if (className == null) {
            ci.println(getHelp());
        } else {
            ci.println(new LoggerLevelChanger().getLoggingLevel(className));
        }
    }

    public void _setLoggingLevel(CommandInterpreter ci) {
        String className = ci.nextArgument();
        String level = ci.nextArgument();

        // Both arguments are required. If either is missing, nothing changes and the usage text is
        // printed instead.
        if ((className == null) || (level == null)) {
            ci.println(getHelp());
        } else {
            // Prints the level that the logger reports after the change, so the console shows the
            // value actually applied.
            ci.println(new LoggerLevelChanger().changeLoggingLevel(className, level));
        }
    }

    public String getHelp() {
        StringBuilder message = new StringBuilder();

        message.append("---Dynamic Logger Configuration---\n");
        message.append("\tgetLoggingLevel [className] - returns log level for wanted class\n");
        message.append("\tsetLoggingLevel [className] [level] - set logging level for specified class\n");
        return message.toString();
    }
}

/*
 * Sets and reads Log4j2 logger levels by logger name.
 */
package org.brarimex.editor.log.jmx;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

public class LoggerLevelChanger {

    public String changeLoggingLevel(String clazz, String level) {
        // Level.toLevel falls back to DEBUG for a null or unrecognized name, so a misspelling such
        // as "WRAN" sets DEBUG rather than failing.
        Level loggingLevel = Level.toLevel(level);

        Configurator.setLevel(clazz,
                              loggingLevel);

        Logger logger4j = LogManager.getLogger(clazz);

        // The level is read back from the logger, so the message reflects what Log4j2 applied.
        return clazz + " is set to " + logger4j.getLevel();
    }

    public String getLoggingLevel(String clazz) {
        String result = "Logger for class " + clazz + " not found";

        Logger logger4j = LogManager.getLogger(clazz);
        if ((logger4j != null) && (logger4j.getLevel() != null)) {
            result = logger4j.getLevel()
                             .toString();
        }

        return result;
    }
}

/*
 * Passes level queries and debug messages with their trace to LoggingUtils, all under one SLF4J
 * logger named after this class, so that logger's level governs this output.
 */
package org.brarimex.editor.log.logging;

import org.brarimex.editor.commons.utils.LoggingLevel;
import org.brarimex.editor.commons.utils.LoggingUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JsLogger {

    private static final Logger LOG = LoggerFactory.getLogger(JsLogger.class);

    public static LoggingLevel getLoggingLevel() {
        return LoggingUtils.getLoggingLevel(LOG);
    }

    public void handleDebugInfo(String level, String message, String trace) {
        LoggingUtils.handleDebugInfo(LOG, level, message, trace);
    }
}

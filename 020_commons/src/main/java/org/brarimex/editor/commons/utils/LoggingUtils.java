/*
 * Connects an SLF4J logger and LoggingLevel. One method reports the most verbose level the logger
 * has enabled. The other logs a message and a trace at a level given by its enum name.
 */
package org.brarimex.editor.commons.utils;

import org.slf4j.Logger;

public abstract class LoggingUtils {

	private static final String LOG_MESSAGE_DELIMITER = "\n";

	private LoggingUtils() {
		throw new IllegalStateException("Utility class");
	}

	public static LoggingLevel getLoggingLevel(Logger log) {
		LoggingLevel level = LoggingLevel.OFF;

		// Checked from most to least verbose, so the first enabled level wins; OFF is returned
		// when none is enabled.
		if (log.isTraceEnabled()) {
			level = LoggingLevel.TRACE;
		} else if (log.isDebugEnabled()) {
			level = LoggingLevel.DEBUG;
		} else if (log.isInfoEnabled()) {
			level = LoggingLevel.INFO;
		} else if (log.isWarnEnabled()) {
			level = LoggingLevel.WARN;
		} else if (log.isErrorEnabled()) {
			level = LoggingLevel.ERROR;
		}

		return level;
	}

	public static void handleDebugInfo(Logger log, String level, String message, String trace) {
		// The name must match a constant exactly: "WARN" works, while "warn" throws
		// IllegalArgumentException; OFF logs nothing.
		LoggingLevel infoType = getLogType(level);
		String logMessage = prepareLogMessage(message, trace);

		switch (infoType) {
		case TRACE:
			log.trace(logMessage);
			break;
		case DEBUG:
			log.debug(logMessage);
			break;
		case INFO:
			log.info(logMessage);
			break;
		case WARN:
			log.warn(logMessage);
			break;
		case ERROR:
			log.error(logMessage);
			break;
		case OFF:
			break;
		default:
			throw new IllegalArgumentException("type cannot be null");
		}
	}

	private static LoggingLevel getLogType(String type) {
		try {
			return LoggingLevel.valueOf(type);
		} catch (IllegalArgumentException e) {
			throw new IllegalArgumentException("Logging type not supported.", e);
		}
	}

	private static String prepareLogMessage(String message, String trace) {
		StringBuilder sb = new StringBuilder();

		// One newline joins the two parts, e.g. "Saved" and "at x" become "Saved\nat x"; a null
		// part appears as "null".
		sb.append(message).append(LOG_MESSAGE_DELIMITER).append(trace);

		return sb.toString();
	}
}

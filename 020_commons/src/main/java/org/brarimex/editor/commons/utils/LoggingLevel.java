/*
 * Levels that LoggingUtils reads from a logger and dispatches by name.
 */
package org.brarimex.editor.commons.utils;

public enum LoggingLevel {

	DEBUG, ERROR, INFO, OFF, TRACE, WARN;
}

/*
 * Turns a system property into a java.util.logging level.
 */
package org.brarimex.editor.browserwindow5;

import java.util.logging.Level;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JxBrowserLoggerInfo {
	public static final String JXBROWSER_DEBUG_LEVEL = "dev.jxbrowser.debug.level"; //$NON-NLS-1$

	private static final Logger LOG = LoggerFactory.getLogger(JxBrowserLoggerInfo.class);

	private JxBrowserLoggerInfo(){
		throw new IllegalStateException("Utility class"); //$NON-NLS-1$
	}
	
	/**
	 * Without the property the result is OFF. The value is upper-cased before Level.parse, so
	 * "fine" becomes FINE. A numeric string such as "800" maps to INFO. An unparsable value is
	 * logged and OFF is returned.
	 */
	public static Level getJavaLogLevel () {
		Level result = Level.OFF;

		String debugPropertyValue = System.getProperty(JXBROWSER_DEBUG_LEVEL);

		if (debugPropertyValue != null) {
			try {
				result = Level.parse(debugPropertyValue.toUpperCase());
			}
			catch (RuntimeException e) {
				LOG.error(e.getMessage(), e);
			}
		}

		return result;
	}
}

/*
 * Hands out one shared handler per creator, built on first use with double-checked locking. The
 * volatile field makes the fully constructed handler visible to other threads once it is assigned.
 */
package org.brarimex.editor.xliff.desktop;

import org.brarimex.editor.xliff.services.XliffTemporaryDataExceptionHandler;
import org.brarimex.editor.xliff.services.XliffTemporaryDataExceptionHandlerCreator;

public class DesktopXliffTemporaryDataExceptionHandlerCreator implements XliffTemporaryDataExceptionHandlerCreator {

	private volatile DesktopXliffTemporaryDataExceptionHandler _handler;

	private final Object lateInitializationSynch = new Object();

	@Override
	public XliffTemporaryDataExceptionHandler create() {
		if (_handler == null) {
			synchronized (lateInitializationSynch) {
				if (_handler == null) {
					_handler = new DesktopXliffTemporaryDataExceptionHandler();
				}
			}
		}
		return _handler;
	}
}

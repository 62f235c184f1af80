/*
 * Command identifier strings for preparing, importing and creating local TMs; the throwing private
 * constructor prevents instantiation.
 */
package org.brarimex.editor.quicktools.tm;

public class CommandIds {

	public static final String QT_LOAD_CREATE_LOCAL_TM = "qtPrepareLocalTm";

	public static final String QT_IMPORT_TM = "qtImportTm";

	public static final String QT_CREATE_LOCAL_TM = "qtCreateLocalTm";

	private CommandIds() {
		throw new IllegalStateException("Utility class");
	}
}

/*
 * String keys for initial dialog data and additional server data; cannot be instantiated.
 */
package org.brarimex.editor.quicktools.tm;

public class QtConstants {

	public static final String INIT_DIALOG_DATA = "initDialogData";

	public static final String ADDITIONAL_SERVER_DATA = "additionalServerData";

	private QtConstants() {
		throw new IllegalStateException("Utility class");
	}
}

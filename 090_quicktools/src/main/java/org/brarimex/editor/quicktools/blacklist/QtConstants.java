/*
 * Holds two shared string keys; the constructor throws, so the class is used only through its
 * constants.
 */
package org.brarimex.editor.quicktools.blacklist;

public class QtConstants {
	
	public static final String INIT_DIALOG_DATA = "initDialogData";

	public static final String ADDITIONAL_SERVER_DATA = "additionalServerData";

	private QtConstants() {
		throw new IllegalStateException("Utility class"); //$NON-NLS-1$
	}
	
}

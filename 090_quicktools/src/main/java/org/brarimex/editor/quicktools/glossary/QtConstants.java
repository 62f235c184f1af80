/*
 * Holds two string key constants; the private constructor throws, so the class cannot be
 * instantiated.
 */
package org.brarimex.editor.quicktools.glossary;

public class QtConstants {

	public static final String INIT_DIALOG_DATA = "initDialogData"; //$NON-NLS-1$
	public static final String ADDITIONAL_SERVER_DATA = "additionalServerData"; //$NON-NLS-1$

	private QtConstants() {
		throw new IllegalStateException("Utility class"); //$NON-NLS-1$
	}
}

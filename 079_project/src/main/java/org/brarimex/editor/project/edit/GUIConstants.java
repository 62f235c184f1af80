/*
 * Shared string keys for the GUI. The private constructor throws, so even reflective instantiation
 * fails.
 */
package org.brarimex.editor.project.edit;

public class GUIConstants {

	public static final String CONFIG = "config"; //$NON-NLS-1$
	public static final String CONFIG_NAME = "configName"; //$NON-NLS-1$
	public static final String DEFAULT = "default"; //$NON-NLS-1$
	public static final String FILE_FORMAT = "fileFormat"; //$NON-NLS-1$
	public static final String NAME = "name"; //$NON-NLS-1$

	private GUIConstants() {
		throw new IllegalStateException("Utility class"); //$NON-NLS-1$
	}
}

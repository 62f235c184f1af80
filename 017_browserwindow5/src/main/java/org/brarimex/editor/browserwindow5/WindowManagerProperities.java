package org.brarimex.editor.browserwindow5;

/**
 * Key names for storing the application window position, size and maximized state.
 */
public class WindowManagerProperities {
	/** The path where store in Store Service application coordinats . */
	public static final String STORE_COORDINATES_PATH = "applicationWindowCoordinates"; //$NON-NLS-1$

	public static final String STORE_HEIGHT = "height"; //$NON-NLS-1$

	public static final String STORE_MAXIMIZED = "maximized"; //$NON-NLS-1$

	public static final String STORE_WIDTH = "width"; //$NON-NLS-1$

	public static final String STORE_X = "x"; //$NON-NLS-1$

	public static final String STORE_Y = "y"; //$NON-NLS-1$

	private WindowManagerProperities() {
		throw new IllegalStateException("Utility class"); //$NON-NLS-1$
	}

}

/*
 * Builds text for a browser load failure: button and title strings plus a header format come from
 * Messages.
 */
package org.brarimex.editor.browserwindow5;

public class JxBrowserFailLoadingHelper {

	public static final String ERROR_TITLE = Messages.getString("JxBrowserFailLoadingHelper.3"); //$NON-NLS-1$
	public static final String EXIT_BUTTON = Messages.getString("JxBrowserFailLoadingHelper.1"); //$NON-NLS-1$
	public static final String CONTINUE_BUTTON = Messages.getString("JxBrowserFailLoadingHelper.0"); //$NON-NLS-1$

	private static final String ERROR_HEADER_MESSAGE_FORMAT = Messages.getString("JxBrowserFailLoadingHelper.2"); //$NON-NLS-1$

	/**
	 * Starts with errorMessage and appends each stack frame of exception on its own line; a null
	 * exception yields the message alone. Example: message "Boom" with two frames gives
	 * "Boom\nframe1\nframe2". Frames of a cause are not included.
	 */
	public static String getErrorDetails(String errorMessage, Throwable exception) {
		StringBuilder errorDetails = new StringBuilder(errorMessage);
		if (exception != null) {
			for (StackTraceElement element : exception.getStackTrace()) {
				errorDetails.append("\n"); //$NON-NLS-1$
				errorDetails.append(element);
			}
		}
		return errorDetails.toString();
	}

	/**
	 * The thread name is the only argument passed to the resource format string.
	 */
	public static String getErrorHeaderMessage(String threadName) {
		return String.format(ERROR_HEADER_MESSAGE_FORMAT, threadName);
	}

	private JxBrowserFailLoadingHelper() {
		// Utility class
	}

}

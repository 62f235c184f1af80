package org.brarimex.editor.browserwindow5;

/**
 * Callbacks from page script reporting file drags, with or without a local file path.
 */
public interface JsNotification {
	
	/**
	 * File drag event detected.
	 *
	 * @param windowId
	 *            the window id
	 */
	void fileDragDetected(String windowId);
	
	/**
	 * File drag event detected.
	 *
	 * @param windowId
	 *            the window id
	 * @param file
	 *            the local file path
	 */
	void fileDragDetected(String windowId, String file);

}

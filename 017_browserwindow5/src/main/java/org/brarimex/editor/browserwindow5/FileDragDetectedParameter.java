/*
 * Mutable holder for the window id that FileDragDetectedController checks.
 */
package org.brarimex.editor.browserwindow5;

public class FileDragDetectedParameter {
	
	private String _windowId;

	public String getWindowId() {
		return _windowId;
	}

	public void setWindowId(String windowId) {
		_windowId = windowId;
	}
	
}

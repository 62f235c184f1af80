/*
 * Mutable holder for the window id that CloseWindowAction closes.
 */
package org.brarimex.editor.browserwindow5;

public class CloseWindowActionParameter {

	private String _windowId;

	public String getWindowId() {
		return _windowId;
	}

	public void setWindowId(String windowId) {
		_windowId = windowId;
	}

}

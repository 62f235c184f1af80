/*
 * Plain mutable record pairing an application-side string id with a WindowId, plus three further
 * string values. Nothing is validated or derived here, and every field stays null until its setter
 * is called.
 */
package org.brarimex.editor.browserwindow5;

import org.brarimex.bbdaf.api.WindowId;

public class JxWindow {
	
	private String _appWindowId;
	
	/**
	 * Kept beside the string id so callers holding one can look up the other.
	 */
	private WindowId _bbdafWindowId;
	
	private String _functionDragDetected;
	
	private String _functionDroppedFiles;
	
	private String _functionWindowClosing;
	
	public String getAppWindowId() {
		return _appWindowId;
	}

	public WindowId getBbdafWindowId() {
		return _bbdafWindowId;
	}

	public String getFunctionDragDetected() {
		return _functionDragDetected;
	}

	public String getFunctionDroppedFiles() {
		return _functionDroppedFiles;
	}

	public String getFunctionWindowClosing() {
		return _functionWindowClosing;
	}

	public void setAppWindowId(String windowId) {
		_appWindowId = windowId;
	}

	public void setBbdafWindowId(WindowId bbWindowId) {
		_bbdafWindowId = bbWindowId;
	}

	public void setFunctionDragDetected(String functionDragDetected) {
		_functionDragDetected = functionDragDetected;
	}

	public void setFunctionDroppedFiles(String functionDroppedFiles) {
		_functionDroppedFiles = functionDroppedFiles;
	}

	public void setFunctionWindowClosing(String functionWindowClosing) {
		_functionWindowClosing = functionWindowClosing;
	}

}

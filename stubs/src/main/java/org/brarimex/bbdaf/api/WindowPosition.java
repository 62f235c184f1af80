// Stand-in for the maker's native browser-window framework (bbdaf): a window's place, size and
// mode.
package org.brarimex.bbdaf.api;

public class WindowPosition {

	private int _height;

	private WindowMode _mode = WindowMode.NORMAL;

	private int _width;

	private int _x;

	private int _y;

	public int getHeight() {
		return _height;
	}

	public WindowMode getMode() {
		return _mode;
	}

	public int getWidth() {
		return _width;
	}

	public int getX() {
		return _x;
	}

	public int getY() {
		return _y;
	}

	public void setHeight(int height) {
		_height = height;
	}

	public void setMode(WindowMode mode) {
		_mode = mode;
	}

	public void setWidth(int width) {
		_width = width;
	}

	public void setX(int x) {
		_x = x;
	}

	public void setY(int y) {
		_y = y;
	}
}

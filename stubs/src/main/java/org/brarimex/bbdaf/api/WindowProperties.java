// Stand-in for the maker's native browser-window framework (bbdaf): a window's title and position.
package org.brarimex.bbdaf.api;

public class WindowProperties {

	private WindowPosition _position = new WindowPosition();

	private String _title;

	public WindowPosition getPosition() {
		return _position;
	}

	public String getTitle() {
		return _title;
	}

	public void setPosition(WindowPosition position) {
		_position = position;
	}

	public void setTitle(String title) {
		_title = title;
	}
}

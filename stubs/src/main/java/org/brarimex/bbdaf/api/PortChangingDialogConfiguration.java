// Stand-in for the maker's native browser-window framework (bbdaf): the dialog offering another
// port.
package org.brarimex.bbdaf.api;

public class PortChangingDialogConfiguration {

	private final String _message;

	private final int _port;

	private final String _title;

	public PortChangingDialogConfiguration(int port, String title, String message) {
		_port = port;
		_title = title;
		_message = message;
	}

	int getPort() {
		return _port;
	}

	@Override
	public String toString() {
		return "\"" + _title + "\": " + _message + " (" + _port + ")";
	}
}

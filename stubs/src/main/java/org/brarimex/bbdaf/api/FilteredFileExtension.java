// Stand-in for the maker's native browser-window framework (bbdaf): a named filter of a file dialog
// (patterns like "*.txt").
package org.brarimex.bbdaf.api;

public class FilteredFileExtension {

	private final String[] _extensions;

	private final String _name;

	public FilteredFileExtension(String name, String[] extensions) {
		_name = name;
		_extensions = extensions;
	}

	@Override
	public String toString() {
		return _name + " " + String.join(";", _extensions);
	}
}

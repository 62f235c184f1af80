// Stand-in for the maker's file filter library (filters3): which filter was detected for a file,
// under which name.
package org.brarimex.filters3.filterservice;

import java.io.File;

public class ContentDetectorInfo<T> {

	private final T _contentDetector;

	private final File _file;

	private String _prettyName;

	public ContentDetectorInfo(String prettyName, File file, T contentDetector) {
		_prettyName = prettyName;
		_file = file;
		_contentDetector = contentDetector;
	}

	public T getContentDetector() {
		return _contentDetector;
	}

	public String getPrettyName() {
		return _prettyName;
	}

	public void setPrettyName(String prettyName) {
		_prettyName = prettyName;
	}

	@Override
	public String toString() {
		return _prettyName + " for " + _file;
	}
}

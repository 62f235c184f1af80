// Stand-in for the maker's foundation library: the character encoding detected for a file.
package org.brarimex.foundation3.io.model;

public class FileEncoding {

	private final String _encoding;

	public FileEncoding(String encoding) {
		_encoding = encoding;
	}

	/** The Java charset name, for example "UTF-8". */
	public String getEncoding() {
		return _encoding;
	}
}

// Stand-in for the maker's foundation library: what was found out about a file on disk.
package org.brarimex.foundation3.io.model;

public class FileStatus {

	private final FileEncoding _encoding;

	public FileStatus(FileEncoding encoding) {
		_encoding = encoding;
	}

	public FileEncoding getEncoding() {
		return _encoding;
	}
}

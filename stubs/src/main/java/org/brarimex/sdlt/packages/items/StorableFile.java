// Stand-in for the maker's library for SDL project packages (sdlt): a file inside a package, by its
// path in the archive.
package org.brarimex.sdlt.packages.items;

public class StorableFile {

	private final String _archivePath;

	public StorableFile(String archivePath) {
		_archivePath = archivePath;
	}

	public String getArchivePath() {
		return _archivePath;
	}
}

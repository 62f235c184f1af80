// Stand-in for the maker's foundation library (project packages): a file or folder on disk and the path it takes
// inside the package.
package org.brarimex.foundation3.exchangeproject.items;

import java.io.File;

public class StorableFile {

	/** Only known while a package is being written; a package that was read holds the path alone. */
	private transient File _file;

	private String _archivePath;

	private boolean _directory;

	public StorableFile(File file, String archivePath) {
		this(file, archivePath, false);
	}

	/** @param directory true when the whole folder is stored under archivePath */
	public StorableFile(File file, String archivePath, boolean directory) {
		_file = file;
		_archivePath = archivePath;
		_directory = directory;
	}

	/** Stores the file under archiveBasePath at its path relative to baseDirectory. */
	public StorableFile(File file, File baseDirectory, String archiveBasePath) {
		this(file, archiveBasePath + "/"
				+ baseDirectory.getAbsoluteFile().toPath().relativize(file.getAbsoluteFile().toPath()).toString());
	}

	public File getFile() {
		return _file;
	}

	public String getArchivePath() {
		return _archivePath;
	}

	public boolean isDirectory() {
		return _directory;
	}
}

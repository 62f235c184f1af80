/*
 * Immutable record of one file found under a root folder: its name, its full path, and the
 * identifier and path of that root. No argument is checked, so any field may be null. FileInfo
 * delegates its name, path and root getters to this record.
 */
package org.brarimex.editor.quicktools.services.model;

import org.brarimex.editor.commons.string.FileNameString;

public class FileGridEntry {
	private final String _name;
	private final FileNameString _path;

	private final String _rootId;
	private final FileNameString _rootPath;

	/**
	 * Example:<br/>
	 *
	 * name:<span
	 * style="color:red">example.txt</span><br/>path:<span
	 * style="color:red">//java/j2sdk/amd64/imaging-1_0_01/samples/examples/loadsave/</span>example.txt<br/>rootId:<span
	 * style="color:red">001_2</span><br/>rootPath:<span
	 * style="color:red">//java/j2sdk/amd64/imaging-1_0_01/samples/examples/</span><br/>
	 *
	 */
	public FileGridEntry(String name, FileNameString path, String rootId, FileNameString rootPath) {
		_name = name;
		_path = path;

		_rootId = rootId;
		_rootPath = rootPath;
	}

	public String getName() {
		return _name;
	}

	public FileNameString getPath() {
		return _path;
	}

	public String getRootId() {
		return _rootId;
	}

	public FileNameString getRootPath() {
		return _rootPath;
	}
}

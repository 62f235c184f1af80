// Stand-in for the maker's foundation library (project packages): the project's reference files.
package org.brarimex.foundation3.exchangeproject.items;

import java.util.List;

public class ReferenceFilesExchangeableItem {

	private List<ReferenceFileDescription> _fileList;

	/** Null until set. */
	public List<ReferenceFileDescription> getFileList() {
		return _fileList;
	}

	public void setFileList(List<ReferenceFileDescription> list) {
		_fileList = list;
	}
}

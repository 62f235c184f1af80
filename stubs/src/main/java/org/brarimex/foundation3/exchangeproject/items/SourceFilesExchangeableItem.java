// Stand-in for the maker's foundation library (project packages): the project's source files.
package org.brarimex.foundation3.exchangeproject.items;

import java.util.ArrayList;
import java.util.List;

public class SourceFilesExchangeableItem {

	private List<SourceFileDescription> _fileList = new ArrayList<>();

	/** Empty until set; null only when set so. */
	public List<SourceFileDescription> getFileList() {
		return _fileList;
	}

	public void setFileList(List<SourceFileDescription> list) {
		_fileList = list;
	}
}

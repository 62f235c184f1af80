// Stand-in for the maker's foundation library (project packages): the bilingual files of one target language.
package org.brarimex.foundation3.exchangeproject.items;

import java.util.List;

public class XliffFilesExchangeableItem {

	private List<XliffFileDescription> _xliffFileList;

	/** Null until set. */
	public List<XliffFileDescription> getXliffFileList() {
		return _xliffFileList;
	}

	public void setXliffFileList(List<XliffFileDescription> list) {
		_xliffFileList = list;
	}
}

// Stand-in for the maker's foundation library (project packages): a bilingual (XLIFF) file and the source file it
// was made from.
package org.brarimex.foundation3.exchangeproject.items;

public class XliffFileDescription {

	private StorableFile _xliffFile;

	private String _sourceFileId;

	public XliffFileDescription(StorableFile xliffFile) {
		_xliffFile = xliffFile;
	}

	public StorableFile getXliffFile() {
		return _xliffFile;
	}

	public String getSourceFileId() {
		return _sourceFileId;
	}

	public void setSourceFileId(String sourceFileId) {
		_sourceFileId = sourceFileId;
	}
}

// Stand-in for the maker's MS Office filter library (filters3): the columns and tag formatting of
// the bilingual table.
package org.brarimex.filters3.msoffice.preview;

public class WordDocumentPreviewerConfiguration {

	private boolean _addScoreColumn;

	private boolean _addSegmentIdColumn;

	private WordDocumentPreviewerFormatting _formatting = WordDocumentPreviewerFormatting.NO_TAG;

	private boolean _targetColumnOnly;

	public WordDocumentPreviewerFormatting getFormatting() {
		return _formatting;
	}

	public boolean isAddScoreColumn() {
		return _addScoreColumn;
	}

	public boolean isAddSegmentIdColumn() {
		return _addSegmentIdColumn;
	}

	public boolean isTargetColumnOnly() {
		return _targetColumnOnly;
	}

	public void setAddScoreColumn(boolean addScoreColumn) {
		_addScoreColumn = addScoreColumn;
	}

	public void setAddSegmentIdColumn(boolean addSegmentIdColumn) {
		_addSegmentIdColumn = addSegmentIdColumn;
	}

	public void setFormatting(WordDocumentPreviewerFormatting formatting) {
		_formatting = formatting;
	}

	public void setTargetColumnOnly(boolean targetColumnOnly) {
		_targetColumnOnly = targetColumnOnly;
	}
}

// Stand-in for the maker's foundation library (XLIFF model): what the editor may do with a document,
// as stored in the file's header (tx:editor-options); everything is allowed when nothing is stored.
package org.brarimex.foundation3.xliff.model;

public class EditorOptions {

	public enum GradingEnum {
		OPTIONAL, REQUIRED
	}

	private boolean _canMerge = true;

	private boolean _canSplitMerge = true;

	private boolean _canEditSource = true;

	private boolean _canAddFormatting = true;

	private GradingEnum _grading = GradingEnum.OPTIONAL;

	public GradingEnum getGrading() {
		return _grading;
	}

	public boolean isCanAddFormatting() {
		return _canAddFormatting;
	}

	public boolean isCanEditSource() {
		return _canEditSource;
	}

	/** Whether segments may be merged across paragraphs. */
	public boolean isCanMerge() {
		return _canMerge;
	}

	/** Whether segments may be split and merged inside a paragraph. */
	public boolean isCanSplitMerge() {
		return _canSplitMerge;
	}

	void setCanAddFormatting(boolean canAddFormatting) {
		_canAddFormatting = canAddFormatting;
	}

	void setCanEditSource(boolean canEditSource) {
		_canEditSource = canEditSource;
	}

	void setCanMerge(boolean canMerge) {
		_canMerge = canMerge;
	}

	void setCanSplitMerge(boolean canSplitMerge) {
		_canSplitMerge = canSplitMerge;
	}

	void setGrading(GradingEnum grading) {
		_grading = grading;
	}
}

/*
 * Holds the options of the tag check. Two switches exclude context and exact matches, and three
 * select kinds of tag difference: formatting present only in the target, source formatting missing
 * from the target, and non-formatting tags. All start false. Each setter changes its field and
 * raises the inherited modified flag only when the new value differs from the stored one.
 */
package org.brarimex.editor.transcheck.services.config.properties;

public class TagsTranscheckProperties extends TranscheckTestProperties {

	private boolean _excludeContextMatches;

	private boolean _excludeExactMatches;

	private boolean _formattingExistsInTargetButNotInSource;

	private boolean _nonFormattingTags;

	private boolean _sourceFormattingMissingInTarget;

	public TagsTranscheckProperties() {
		super();
	}

	public boolean isExcludeContextMatches() {
		return _excludeContextMatches;
	}

	public boolean isExcludeExactMatches() {
		return _excludeExactMatches;
	}

	public boolean isFormattingExistsInTargetButNotInSource() {
		return _formattingExistsInTargetButNotInSource;
	}

	public boolean isNonFormattingTags() {
		return _nonFormattingTags;
	}

	public boolean isSourceFormattingMissingInTarget() {
		return _sourceFormattingMissingInTarget;
	}

	public final void setExcludeContextMatches(boolean exludeContextMatches) {
		if (exludeContextMatches != _excludeContextMatches) {
			_excludeContextMatches = exludeContextMatches;
			setModified(true);
		}
	}

	public final void setExcludeExactMatches(boolean exludeExactMatches) {
		if (exludeExactMatches != _excludeExactMatches) {
			_excludeExactMatches = exludeExactMatches;
			setModified(true);
		}
	}

	/**
	 * The three difference switches are stored independently; this class neither requires nor
	 * forbids any combination of them.
	 */
	public final void setFormattingExistsInTargetButNotInSource(boolean formattingExistsInTargetButNotInSource) {
		if (formattingExistsInTargetButNotInSource != _formattingExistsInTargetButNotInSource) {
			_formattingExistsInTargetButNotInSource = formattingExistsInTargetButNotInSource;
			setModified(true);
		}
	}

	public final void setNonFormattingTags(boolean nonFormattingTags) {
		if (nonFormattingTags != _nonFormattingTags) {
			_nonFormattingTags = nonFormattingTags;
			setModified(true);
		}
	}

	public final void setSourceFormattingMissingInTarget(boolean sourceFormattingMissingInTarget) {
		if (sourceFormattingMissingInTarget != _sourceFormattingMissingInTarget) {
			_sourceFormattingMissingInTarget = sourceFormattingMissingInTarget;
			setModified(true);
		}
	}

}

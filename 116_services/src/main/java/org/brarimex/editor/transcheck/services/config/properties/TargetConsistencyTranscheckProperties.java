/*
 * Holds the options of the target consistency check. There are seven boolean switches, all false
 * at creation, plus a diff highlight option that is null until set. Each setter writes its field
 * and sets the inherited modified flag only when the incoming value differs. Repeated identical
 * calls therefore leave isModified unchanged, and clearing the flag needs an explicit
 * setModified(false) on the base class.
 */
package org.brarimex.editor.transcheck.services.config.properties;

public class TargetConsistencyTranscheckProperties extends TranscheckTestProperties {

	private boolean _excludeContextMatches;

	private boolean _excludeExactMatches;

	private boolean _ignoreCaseSensitive;

	private boolean _ignoreNumbers;

	private boolean _ignoreTags;

	private boolean _ignorePunctuation;

	private boolean _ignoreWhitespace;

	/**
	 * Null until a setter assigns it, so a caller reading it first must cope with null.
	 */
	private TranscheckPropertiesDiffHighlightOption _targetConsistencyDiffHighlightOption;

	public TargetConsistencyTranscheckProperties() {
		super();
	}

	public TranscheckPropertiesDiffHighlightOption getTargetConsistencyDiffHighlightOption() {
		return _targetConsistencyDiffHighlightOption;
	}

	public boolean isExcludeContextMatches() {
		return _excludeContextMatches;
	}

	public boolean isExcludeExactMatches() {
		return _excludeExactMatches;
	}

	public boolean isIgnoreCaseSensitive() {
		return _ignoreCaseSensitive;
	}

	public boolean isIgnoreNumbers() {
		return _ignoreNumbers;
	}

	public boolean isIgnorePunctuation() {
		return _ignorePunctuation;
	}

	public boolean isIgnoreTags() {
		return _ignoreTags;
	}

	public boolean isIgnoreWhitespace() {
		return _ignoreWhitespace;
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

	public final void setIgnoreCaseSensitive(boolean ignoreCaseSensitive) {
		if (ignoreCaseSensitive != _ignoreCaseSensitive) {
			_ignoreCaseSensitive = ignoreCaseSensitive;
			setModified(true);
		}
	}

	public final void setIgnoreNumbers(boolean ignoreNumbers) {
		if (ignoreNumbers != _ignoreNumbers) {
			_ignoreNumbers = ignoreNumbers;
			setModified(true);
		}
	}

	public void setIgnorePunctuation(boolean ignorePunctuation) {
		if (ignorePunctuation != _ignorePunctuation) {
			_ignorePunctuation = ignorePunctuation;
			setModified(true);
		}
	}

	public final void setIgnoreTags(boolean ignoreTags) {
		if (ignoreTags != _ignoreTags) {
			_ignoreTags = ignoreTags;
			setModified(true);
		}
	}

	public final void setIgnoreWhitespace(boolean ignoreWhitespace) {
		if (ignoreWhitespace != _ignoreWhitespace) {
			_ignoreWhitespace = ignoreWhitespace;
			setModified(true);
		}
	}

	/**
	 * The != test compares enum references. Moving from null to WORDS_BASED counts as a change and
	 * flags the object, while passing the constant already held is ignored.
	 */
	public void setTargetConsistencyDiffHighlightOption(TranscheckPropertiesDiffHighlightOption targetConsistencyDiffHighlightOption) {
		if (targetConsistencyDiffHighlightOption != _targetConsistencyDiffHighlightOption) {
			_targetConsistencyDiffHighlightOption = targetConsistencyDiffHighlightOption;
			setModified(true);
		}
	}

}

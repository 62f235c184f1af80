/*
 * Holds the options of the source consistency check: seven boolean switches, all false at
 * creation, and a diff highlight option that starts as null. Every setter compares the new value
 * with the stored one and, only on a change, stores it and sets the inherited modified flag. A
 * caller can therefore read isModified to learn whether any option, including the inherited
 * enabled flag, has moved since the flag was last cleared. No setter here clears the flag; that
 * takes an explicit setModified(false).
 */
package org.brarimex.editor.transcheck.services.config.properties;

public class SourceConsistencyTranscheckProperties extends TranscheckTestProperties {

	private boolean _excludeContextMatches;

	private boolean _excludeExactMatches;

	private boolean _ignoreCaseSensitive;

	private boolean _ignoreNumbers;

	private boolean _ignoreTags;

	private boolean _ignorePunctuation;

	private boolean _ignoreWhitespace;

	/**
	 * Null until a setter assigns it, so a caller reading it before then receives null.
	 */
	private TranscheckPropertiesDiffHighlightOption _sourceConsistencyDiffHighlightOption;

	public SourceConsistencyTranscheckProperties() {
		super();
	}

	public TranscheckPropertiesDiffHighlightOption getSourceConsistencyDiffHighlightOption() {
		return _sourceConsistencyDiffHighlightOption;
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
	 * Enum constants compare by identity, so != detects a real change. Setting null over null, or
	 * the same constant again, leaves the modified flag alone; switching from WORDS_BASED to
	 * CHARACTERS_BASED stores the new constant and sets it.
	 */
	public void setSourceConsistencyDiffHighlightOption(TranscheckPropertiesDiffHighlightOption sourceConsistencyDiffHighlightOption) {
		if (sourceConsistencyDiffHighlightOption != _sourceConsistencyDiffHighlightOption) {
			_sourceConsistencyDiffHighlightOption = sourceConsistencyDiffHighlightOption;
			setModified(true);
		}
	}

}

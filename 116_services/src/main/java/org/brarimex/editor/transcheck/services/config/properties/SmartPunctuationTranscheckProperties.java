/*
 * Holds the two exclusion switches of the smart punctuation check, both false at creation. Each
 * setter stores a new value and raises the inherited modified flag only when the value actually
 * differs from the stored one.
 */
package org.brarimex.editor.transcheck.services.config.properties;

public class SmartPunctuationTranscheckProperties extends TranscheckTestProperties {

	private boolean _excludeContextMatches;

	private boolean _excludeExactMatches;

	public SmartPunctuationTranscheckProperties() {
		super();
	}

	public boolean isExcludeContextMatches() {
		return _excludeContextMatches;
	}

	public boolean isExcludeExactMatches() {
		return _excludeExactMatches;
	}

	/**
	 * Passing the value already stored leaves the modified flag untouched.
	 */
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

}

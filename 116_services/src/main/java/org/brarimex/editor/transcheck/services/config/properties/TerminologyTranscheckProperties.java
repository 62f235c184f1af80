/*
 * Holds the options of the terminology check: term case enforcement, fuzzy term checking, and
 * exclusion of context and exact matches, all false at creation. Setters flag the inherited
 * modified state only when a value actually changes.
 */
package org.brarimex.editor.transcheck.services.config.properties;

public class TerminologyTranscheckProperties extends TranscheckTestProperties {

	private boolean _enforceTermCase;

	private boolean _excludeContextMatches;

	private boolean _excludeExactMatches;

	private boolean _fuzzyTermCheck;

	public TerminologyTranscheckProperties() {
		super();
	}

	public boolean isEnforceTermCase() {
		return _enforceTermCase;
	}

	public boolean isExcludeContextMatches() {
		return _excludeContextMatches;
	}

	public boolean isExcludeExactMatches() {
		return _excludeExactMatches;
	}

	public boolean isFuzzyTermCheck() {
		return _fuzzyTermCheck;
	}

	/**
	 * On a fresh object, calling with false changes nothing and leaves isModified false. Calling
	 * with true stores it and sets the flag.
	 */
	public final void setEnforceTermCase(boolean enforceTermCase) {
		if (enforceTermCase != _enforceTermCase) {
			_enforceTermCase = enforceTermCase;
			setModified(true);
		}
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

	public final void setFuzzyTermCheck(boolean fuzzyTermCheck) {
		if (fuzzyTermCheck != _fuzzyTermCheck) {
			_fuzzyTermCheck = fuzzyTermCheck;
			setModified(true);
		}
	}

}

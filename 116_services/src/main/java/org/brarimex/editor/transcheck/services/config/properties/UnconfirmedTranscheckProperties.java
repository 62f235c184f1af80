/*
 * Holds the two exclusion switches of the unconfirmed check, both false at creation, alongside the
 * inherited enabled flag.
 */
package org.brarimex.editor.transcheck.services.config.properties;

public class UnconfirmedTranscheckProperties extends TranscheckTestProperties {

	private boolean _excludeContextMatches;

	private boolean _excludeExactMatches;

	public UnconfirmedTranscheckProperties() {
		super();
	}

	public boolean isExcludeContextMatches() {
		return _excludeContextMatches;
	}

	public boolean isExcludeExactMatches() {
		return _excludeExactMatches;
	}

	/**
	 * Passing the value already stored skips setModified, so isModified stays as it was.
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

/*
 * Holds the options of the unedited Mt check: four include switches, needs-translation,
 * translated, reviewed and signed-off. Only needs-translation is true at creation. Each setter
 * updates its field and marks the inherited modified flag only when the value differs.
 */
package org.brarimex.editor.transcheck.services.config.properties;

public class UneditedMtTranscheckProperties extends TranscheckTestProperties {

	private boolean _includeNeedsTranslation;

	private boolean _includeTranslated;

	private boolean _includeReviewed;

	private boolean _includeSignedOff;

	public UneditedMtTranscheckProperties() {
		super();
		// Set directly rather than through the setter, so a fresh object is not flagged modified.
		_includeNeedsTranslation = true;
	}

	public boolean isIncludeNeedTranslation() {
		return _includeNeedsTranslation;
	}

	public boolean isIncludeTranslated() {
		return _includeTranslated;
	}

	public boolean isIncludeReviewed() {
		return _includeReviewed;
	}

	public boolean isIncludeSignedOff() {
		return _includeSignedOff;
	}

	public final void setIncludeNeedsTranslation(boolean includeNeedsTranslation) {
		if (includeNeedsTranslation != _includeNeedsTranslation) {
			_includeNeedsTranslation = includeNeedsTranslation;
			setModified(true);
		}
	}

	public final void setIncludeTranslated(boolean includeTranslated) {
		if (includeTranslated != _includeTranslated) {
			_includeTranslated = includeTranslated;
			setModified(true);
		}
	}

	public final void setIncludeReviewed(boolean includeReviewed) {
		if (includeReviewed != _includeReviewed) {
			_includeReviewed = includeReviewed;
			setModified(true);
		}
	}

	public final void setIncludeSignedOff(boolean includeSignedOff) {
		if (includeSignedOff != _includeSignedOff) {
			_includeSignedOff = includeSignedOff;
			setModified(true);
		}
	}

}

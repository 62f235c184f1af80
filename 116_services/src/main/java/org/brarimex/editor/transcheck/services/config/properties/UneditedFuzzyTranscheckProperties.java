/*
 * Holds the options of the unedited fuzzy check. It has four include switches, of which only
 * needs-translation starts true, and a fuzzy match threshold that starts at 90 with its own on/off
 * switch, which starts off. Setters mark the inherited modified flag only when the stored value
 * changes.
 */
package org.brarimex.editor.transcheck.services.config.properties;

public class UneditedFuzzyTranscheckProperties extends TranscheckTestProperties {

	/**
	 * Public bounds and default for the threshold; the setter below does not apply these bounds
	 * itself.
	 */
	public static final int MAX_THRESHOLD_VALUE = 99;

	public static final int MIN_THRESHOLD_VALUE = 40;

	public static final int DEFAULT_THRESHOLD_VALUE = 90;

	private boolean _includeNeedsTranslation;

	private boolean _includeTranslated;

	private boolean _includeReviewed;

	private boolean _includeSignedOff;

	private int _fuzzyMatchThresholdValue;

	private boolean _fuzzyMatchThresholdEnabled;

	public UneditedFuzzyTranscheckProperties() {
		super();
		// These fields are assigned directly rather than through the setters, so a new object
		// starts with isModified false.
		_includeNeedsTranslation = true;

		_fuzzyMatchThresholdValue = DEFAULT_THRESHOLD_VALUE;
	}

	public int getFuzzyMatchThresholdValue() {
		return _fuzzyMatchThresholdValue;
	}

	public boolean isFuzzyMatchThresholdEnabled() {
		return _fuzzyMatchThresholdEnabled;
	}

	public boolean isIncludeNeedTranslation() {
		return _includeNeedsTranslation;
	}

	public boolean isIncludeReviewed() {
		return _includeReviewed;
	}

	public boolean isIncludeSignedOff() {
		return _includeSignedOff;
	}

	public boolean isIncludeTranslated() {
		return _includeTranslated;
	}

	public void setFuzzyMatchThresholdEnabled(boolean fuzzyMatchThresholdEnabled) {
		if (fuzzyMatchThresholdEnabled != _fuzzyMatchThresholdEnabled) {
			_fuzzyMatchThresholdEnabled = fuzzyMatchThresholdEnabled;
			setModified(true);
		}
	}

	/**
	 * Stores any int as given. For example, setting 90 on a fresh object is no change and leaves
	 * the flag alone, while 95 stores the value and sets the modified flag.
	 */
	public void setFuzzyMatchThresholdValue(int fuzzyMatchThreshold) {
		if (fuzzyMatchThreshold != _fuzzyMatchThresholdValue) {
			_fuzzyMatchThresholdValue = fuzzyMatchThreshold;
			setModified(true);
		}
	}

	public final void setIncludeNeedsTranslation(boolean includeNeedsTranslation) {
		if (includeNeedsTranslation != _includeNeedsTranslation) {
			_includeNeedsTranslation = includeNeedsTranslation;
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

	public final void setIncludeTranslated(boolean includeTranslated) {
		if (includeTranslated != _includeTranslated) {
			_includeTranslated = includeTranslated;
			setModified(true);
		}
	}

}

// Stand-in for the maker's foundation library (XLIFF model): the XLIFF 1.2 state-qualifier of a target
// (how the translation came about).
package org.brarimex.foundation3.xliff.model;

public enum XliffTargetStateQualifierEnum {
	EXACT_MATCH("exact-match"), FUZZY_MATCH("fuzzy-match"), IN_CONTEXT_MATCH("id-match"),
	GOLDEN_MATCH("x-golden-match"), MT_SUGGESTION("mt-suggestion"), CLIENT_PROVIDED("x-client-provided"),
	NO_MATCH("x-no-match"), ALIGNED("x-aligned");

	private final String _qualifier;

	XliffTargetStateQualifierEnum(String qualifier) {
		_qualifier = qualifier;
	}

	/** The value of the state-qualifier attribute. */
	public String getQualifier() {
		return _qualifier;
	}

	static XliffTargetStateQualifierEnum fromQualifier(String qualifier) {
		for (XliffTargetStateQualifierEnum value : values()) {
			if (value._qualifier.equals(qualifier)) {
				return value;
			}
		}
		return null;
	}
}

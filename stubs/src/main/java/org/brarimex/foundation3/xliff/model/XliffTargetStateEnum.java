// Stand-in for the maker's foundation library (XLIFF model): the XLIFF 1.2 state of a target.
package org.brarimex.foundation3.xliff.model;

public enum XliffTargetStateEnum {
	NEW("new"), NEEDS_TRANSLATION("needs-translation"), TRANSLATED("translated"), TSRREVIEWED("x-tsr-reviewed"),
	SIGNED_OFF("signed-off"), FINAL("final");

	private final String _state;

	XliffTargetStateEnum(String state) {
		_state = state;
	}

	/** The value of the state attribute. */
	public String getState() {
		return _state;
	}

	static XliffTargetStateEnum fromState(String state) {
		for (XliffTargetStateEnum value : values()) {
			if (value._state.equals(state)) {
				return value;
			}
		}
		return null;
	}
}

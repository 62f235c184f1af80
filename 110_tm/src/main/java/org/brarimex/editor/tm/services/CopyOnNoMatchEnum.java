/*
 * Names the action taken when no match is found; parse compares strings ignoring case, so
 * "DOnothing" gives DO_NOTHING, and unknown or null input returns null instead of throwing.
 */
package org.brarimex.editor.tm.services;

public enum CopyOnNoMatchEnum {
	COPY_SOURCE("copySourceOnNoMatch"),
	COPY_TAGS("copyAllTagsOnNoMatch"),
	DO_NOTHING("doNothing");

	public static CopyOnNoMatchEnum parse(String copyOnNoMatchString) {
		CopyOnNoMatchEnum result = null;
		
		for (CopyOnNoMatchEnum currentEnum : CopyOnNoMatchEnum.values()) {
			if (currentEnum.getValue().equalsIgnoreCase(copyOnNoMatchString)) {
				result = currentEnum;
				break;
			}
		}
		return result;
	}

	private String _value;

	private CopyOnNoMatchEnum(String value) {
		this.setValue(value);
	}

	public String getValue() {
		return _value;
	}

	private void setValue(String value) {
		this._value = value;
	}
}

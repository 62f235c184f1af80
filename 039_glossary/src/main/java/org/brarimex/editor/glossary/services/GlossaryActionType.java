/*
 * Maps the action strings "add", "edit", "noAction" and "remove" to typed glossary actions. Any
 * text that is not recognised falls back to NO_ACTION.
 */
package org.brarimex.editor.glossary.services;

import org.brarimex.editor.commons.utils.StringUtils;

public enum GlossaryActionType {

	ADD_TERM("add"), EDIT_TERM("edit"), NO_ACTION("noAction"), REMOVE_TERM("remove");

	/**
	 * A null or empty value, or any unmatched text, gives NO_ACTION, never null. The match is
	 * case-sensitive, so "Add" resolves to NO_ACTION.
	 */
	public static GlossaryActionType resolveAction(String value) {
		GlossaryActionType actionType = NO_ACTION;

		if (!StringUtils.isEmpty(value)) {
			for (GlossaryActionType glossaryAction : GlossaryActionType.values()) {
				if (glossaryAction.getValue().equals(value)) {
					actionType = glossaryAction;
					break;
				}
			}
		}

		return actionType;
	}

	private String _value;

	GlossaryActionType(String value) {
		_value = value;
	}

	public String getValue() {
		return _value;
	}

}

/*
 * Pairs the browse-option strings "source" and "target" with the GlossaryField each one selects.
 */
package org.brarimex.editor.glossary.services;

import org.brarimex.tm3.api.glossary.GlossaryField;

public enum GlossaryBrowseOptionType {

	SOURCE("source", GlossaryField.SOURCE), TARGET("target", GlossaryField.TARGET);

	/**
	 * Matching ignores case, so "TARGET" resolves to TARGET. An unknown option gives null, and so
	 * does a null argument, because equalsIgnoreCase(null) is false.
	 */
	public static GlossaryBrowseOptionType resolveOption(String option) {
		GlossaryBrowseOptionType actualOption = null;
		for (GlossaryBrowseOptionType browseOption : values()) {
			if (browseOption.getValue().equalsIgnoreCase(option)) {
				actualOption = browseOption;
				break;
			}
		}
		return actualOption;
	}

	private final GlossaryField _glossaryField;

	private final String _value;

	private GlossaryBrowseOptionType(String value, GlossaryField glossaryField) {
		_value = value;
		_glossaryField = glossaryField;
	}

	public GlossaryField getGlossaryField() {
		return _glossaryField;
	}

	public String getValue() {
		return _value;
	}

}

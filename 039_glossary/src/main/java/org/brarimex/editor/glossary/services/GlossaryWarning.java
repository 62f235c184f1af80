/*
 * Lists glossary warnings, each pairing a lookup key with a localized description that is loaded
 * when the enum is initialized.
 */
package org.brarimex.editor.glossary.services;

public enum GlossaryWarning {

	NO_GLOSSARY("NO_GLOSSARY", Messages.getString("GlossaryWarning.1")); //$NON-NLS-1$ //$NON-NLS-2$

	private final String _description;

	private final String _value;

	/**
	 * Matches the key ignoring case, and returns null when nothing matches, including when the
	 * value is null.
	 */
	public static GlossaryWarning getType(String value) {
		for (GlossaryWarning type : GlossaryWarning.values()) {
			if (type.getValue().equalsIgnoreCase(value)) {
				return type;
			}
		}

		return null;
	}

	private GlossaryWarning(String value, String description) {
		_description = description;
		_value = value;
	}

	public String getDescription() {
		return _description;
	}

	public String getValue() {
		return _value;
	}

}

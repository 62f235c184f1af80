/*
 * Import formats, with WF as the only one: value "wf", description "Txt", extension txt. Both
 * lookups ignore case and return null when nothing matches or the input is null: getType compares
 * the value, getTypeForDesription the description.
 */
package org.brarimex.editor.blacklist.services;

public enum BlacklistImportType {
	WF("wf", "Txt", new String[] { "txt" });

	public static BlacklistImportType getType(String importType) {
		for (BlacklistImportType blacklistImportType : values()) {
			blacklistImportType.getSupportedExtensions();
			blacklistImportType.getDescription();
			if (blacklistImportType.getValue().equalsIgnoreCase(importType)) {
				return blacklistImportType;
			}
		}
		return null;
	}

	/**
	 * For example "TXT" finds WF here, whereas getType needs "wf".
	 */
	public static BlacklistImportType getTypeForDesription(String importType) {
		for (BlacklistImportType glossaryImportType : values()) {
			if (glossaryImportType.getDescription().equalsIgnoreCase(importType)) {
				return glossaryImportType;
			}
		}
		return null;
	}

	private final String _description;

	private final String[] _supportedExtensions;

	private final String _value;

	private BlacklistImportType(String value, String description, String[] supportedExtensions) {
		_description = description;
		_supportedExtensions = supportedExtensions;
		_value = value;
	}

	public String getDescription() {
		return _description;
	}

	public String[] getSupportedExtensions() {
		return _supportedExtensions;
	}

	public String getValue() {
		return _value;
	}
}

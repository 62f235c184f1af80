/*
 * Export formats, with WF as the only one: value "txt", extension txt. getType compares the value
 * ignoring case, so "TXT" returns WF while "wf", unknown strings and null return null.
 */
package org.brarimex.editor.blacklist.services;

public enum BlacklistExportType {
	WF("txt", "Txt", new String[] { "txt" });

	public static BlacklistExportType getType(String importType) {
		for (BlacklistExportType exportType : values()) {
			if (exportType.getValue().equalsIgnoreCase(importType)) {
				return exportType;
			}
		}
		return null;
	}

	private final String _description;

	private final String[] _supportedExtensions;

	private final String _value;

	private BlacklistExportType(String value, String description, String[] supportedExtensions) {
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

/*
 * Lists the glossary export formats, each with a code value, a description taken from
 * Messages.getString when the enum is initialised, and its file extensions.
 */
package org.brarimex.editor.glossary.services;

public enum GlossaryExportType {

	TBX("tbx", Messages.getString("GlossaryExportType.0"), new String[] { "tbx" }),
	WF("txt", Messages.getString("GlossaryExportType.1"), new String[] { "txt" });

	/**
	 * Matching ignores case, and an unknown or null code gives null. The WF code is "txt", not the
	 * "wf" used by GlossaryImportType.
	 */
	public static GlossaryExportType getType(String supportedType) {
		for (GlossaryExportType type : values()) {
			if (type.getValue().equalsIgnoreCase(supportedType)) {
				return type;
			}
		}

		return null;
	}

	private final String _description;
	private final String[] _supportedExtensions;
	private final String _value;

	private GlossaryExportType(String value, String description, String[] extensions) {
		_description = description;
		_supportedExtensions = extensions;
		_value = value;
	}

	public String getDescription() {
		return _description;
	}

	/**
	 * Returns the internal array itself, so a change made to it alters the constant for every
	 * caller.
	 */
	public String[] getSupportedExtensions() {
		return _supportedExtensions;
	}

	public String getValue() {
		return _value;
	}

}

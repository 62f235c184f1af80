/*
 * Lists the glossary import formats, each with a code value, a description taken from
 * Messages.getString when the enum is initialised, and the file extensions it accepts. TBX accepts
 * both "tbx" and "xml".
 */
package org.brarimex.editor.glossary.services;

public enum GlossaryImportType {

	TBX("tbx", Messages.getString("GlossaryImportType.0"), new String[] { "tbx", "xml" }),
	WF("wf", Messages.getString("GlossaryImportType.1"), new String[] { "txt" });

	/**
	 * Matching ignores case against the code value, and an unknown or null code gives null. For
	 * example, "WF" resolves to WF.
	 */
	public static GlossaryImportType getType(String supportedType) {
		for (GlossaryImportType type : values()) {
			type.getSupportedExtensions();
			type.getDescription();
			if (type.getValue().equalsIgnoreCase(supportedType)) {
				return type;
			}
		}

		return null;
	}

	/**
	 * Matching ignores case against the description that Messages returned, not against the code.
	 * A string that matches no description gives null.
	 */
	public static GlossaryImportType getTypeForDesription(String supportedType) {
		for (GlossaryImportType type : values()) {
			if (type.getDescription().equalsIgnoreCase(supportedType)) {
				return type;
			}
		}

		return null;
	}

	private final String _description;
	private final String[] _supportedExtensions;
	private final String _value;

	private GlossaryImportType(String value, String description, String[] extensions) {
		_description = description;
		_supportedExtensions = extensions;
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

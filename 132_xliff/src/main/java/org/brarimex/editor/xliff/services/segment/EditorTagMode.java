/*
 * Tag display modes for the editor, each tied to a string value that parseEditorTagMode matches.
 */
package org.brarimex.editor.xliff.services.segment;

public enum EditorTagMode {
    NON_RENDERING("nonRendering"),

    RENDERING("rendering");

    /**
     * Compares value exactly with each constant's string. Unknown or null input returns null; for
     * example, "Rendering" returns null because the case differs.
     */
    public static EditorTagMode parseEditorTagMode(String value) {

	EditorTagMode editorTagMode = null;

	for (EditorTagMode enumValue : values()) {

	    if (enumValue.getValue().equals(value)) {

		editorTagMode = enumValue;
		break;
	    }
	}

	return editorTagMode;
    }

    private final String _value;

    private EditorTagMode(String value) {
	_value = value;
    }

    public String getValue() {
	return _value;
    }
}

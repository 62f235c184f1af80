/*
 * Two string constants, "word" and "html", shared as fixed option values.
 */
package org.brarimex.editor.preferences.services.items;

public class ExportNotesViewConstants {

	public static final String WORD = "word";

	public static final String HTML = "html";

}

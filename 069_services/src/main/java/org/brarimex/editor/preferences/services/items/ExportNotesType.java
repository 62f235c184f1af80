/*
 * Enumerates two export choices for notes: WORD and HTML.
 */
package org.brarimex.editor.preferences.services.items;

public enum ExportNotesType {

    WORD,
    HTML
}

/*
 * Multi-element made of SingleNotesTable instances; it declares no members of its own.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.wui.services.WuiMultiElement;

public interface NotesTable extends WuiMultiElement<SingleNotesTable> {

}

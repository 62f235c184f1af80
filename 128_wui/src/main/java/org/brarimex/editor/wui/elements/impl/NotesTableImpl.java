/*
 * Registers the "notesTable" multi-element, whose sub-elements are SingleNotesTableImpl instances
 * that createSubElementInternal builds for each requested id.
 */
package org.brarimex.editor.wui.elements.impl;

import org.brarimex.editor.wui.commons.services.impl.AbstractWuiMultiElement;
import org.brarimex.editor.wui.elements.NotesTable;
import org.brarimex.editor.wui.elements.SingleNotesTable;

public class NotesTableImpl
    extends AbstractWuiMultiElement<SingleNotesTable>
    implements NotesTable {
    
    private static final String ELEMENT_NAME = "notesTable";
    
    @Override
    public String getElementName() {
        return ELEMENT_NAME;
    }
    
    @Override
    protected SingleNotesTableImpl createSubElementInternal(String id) {
        return new SingleNotesTableImpl(id);
    }
    
}
